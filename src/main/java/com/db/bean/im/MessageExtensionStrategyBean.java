/*
 * Shape of a strategy chat message, holding a strategy with a description, name, id, end time and
 * unit net value. The outer class has a getter but no setter for message and does not implement
 * Serializable itself, though both nested classes do.
 */
package com.db.bean.im;

import java.io.Serializable;

public class MessageExtensionStrategyBean {
	private MessageExtension message;

	public MessageExtension getMessage() {
		return message;
	}

	public class MessageExtension implements Serializable {
		private Strategy strategy;

		public Strategy getStrategy() {
			return strategy;
		}

		public void setStrategy(Strategy strategy) {
			this.strategy = strategy;
		}
	}

	public class Strategy implements Serializable {
		private String description;
		private long endtime;
		private int id;
		private String name;
		/**
		 * unitnet is a float, so it keeps only about seven significant digits.
		 */
		private float unitnet;

		public String getDescription() {
			return description;
		}

		public long getEndtime() {
			return endtime;
		}

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public float getUnitnet() {
			return unitnet;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void setEndtime(long endtime) {
			this.endtime = endtime;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setUnitnet(float unitnet) {
			this.unitnet = unitnet;
		}

	}

}
