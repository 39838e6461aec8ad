/*
 * Shape of a stock-quote chat message. Its stock holds the instrument's name, symbol, type,
 * trading day, last price and previous close, plus a list of StockData bars. Each bar carries
 * open, high, low, close, previous close, time, trading day, turnover and volume. All classes are
 * plain holders with no validation or derived values, so consistency between fields, such as high
 * being at least low, is left to whoever fills them.
 */
package com.db.bean.im;

import java.io.Serializable;
import java.util.List;

public class MessageExtensionStockBean implements Serializable {

	private MessageExtension message;
	private String type;

	public MessageExtension getMessage() {
		return message;
	}

	public String getType() {
		return type;
	}

	public void setMessage(MessageExtension message) {
		this.message = message;
	}

	public void setType(String type) {
		this.type = type;
	}

	public class StockData implements Serializable {
		/**
		 * Prices are doubles, while turnover and volume are longs, so large totals do not overflow
		 * an int.
		 */
		private double close, high, low, open, preclose;
		private long time;
		private int tradingday;
		private long turnover, volume;

		public double getClose() {
			return close;
		}

		public double getHigh() {
			return high;
		}

		public double getLow() {
			return low;
		}

		public double getOpen() {
			return open;
		}

		public double getPreclose() {
			return preclose;
		}

		public long getTime() {
			return time;
		}

		public int getTradingday() {
			return tradingday;
		}

		public long getTurnover() {
			return turnover;
		}

		public long getVolume() {
			return volume;
		}

		public void setClose(double close) {
			this.close = close;
		}

		public void setHigh(double high) {
			this.high = high;
		}

		public void setLow(double low) {
			this.low = low;
		}

		public void setOpen(double open) {
			this.open = open;
		}

		public void setPreclose(double preclose) {
			this.preclose = preclose;
		}

		/**
		 * The parameter is named date but it fills the time field; no conversion takes place.
		 */
		public void setTime(long date) {
			this.time = date;
		}

		public void setTradingday(int tradingday) {
			this.tradingday = tradingday;
		}

		public void setTurnover(long turnover) {
			this.turnover = turnover;
		}

		public void setVolume(long volume) {
			this.volume = volume;
		}

	}

	public class Stock implements Serializable {
		/**
		 * Series of bars; it is null until set, so check for null before iterating.
		 */
		private List<StockData> data;
		/**
		 * This stock-level preclose is separate from each bar's own preclose.
		 */
		private double lastprice, preclose;
		private String name, symbol;
		private int tradingday, type;

		public List<StockData> getData() {
			return data;
		}

		public double getLastprice() {
			return lastprice;
		}

		public String getName() {
			return name;
		}

		public double getPreclose() {
			return preclose;
		}

		public String getSymbol() {
			return symbol;
		}

		public int getTradingday() {
			return tradingday;
		}

		public int getType() {
			return type;
		}

		public void setData(List<StockData> data) {
			this.data = data;
		}

		public void setLastprice(double lastprice) {
			this.lastprice = lastprice;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setPreclose(double preclose) {
			this.preclose = preclose;
		}

		public void setSymbol(String symbol) {
			this.symbol = symbol;
		}

		public void setTradingday(int tradingday) {
			this.tradingday = tradingday;
		}

		public void setType(int type) {
			this.type = type;
		}

	}

	public class MessageExtension implements Serializable {

		private Stock stock;

		public Stock getStock() {
			return stock;
		}

		public void setStock(Stock stock) {
			this.stock = stock;
		}
	}
}
