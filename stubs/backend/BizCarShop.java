import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Buying cars through the business API (CarBuyingActivirty, CarBuyingDetailsActivirty and its three
 * fragments, CarBuyingFillInInformationActivirty, MyOrderActivirty, MyCarActivirty,
 * CarHandleActivity). The catalogue (models, their configuration, the goods sold with them and the
 * contracts) is seeded; money in fen. An order for N cars makes N cars of the buyer's in state "0";
 * when the back office marks the order done (stand-in only: stub/buyOrder/done) they get plates and
 * start operating (state "1"), and their earnings reach the owner's wallet (stub/car/income).
 */
final class BizCarShop {

	static final class Model {
		String id, name, brand, modelType, describe;
		long minMoney, maxMoney, marketPrice;
		String[] exponents;
		long[] goods;
		String[][] config;
	}

	static final class Order {
		long id, vipId, money, createTime;
		int number;
		String orderNo, state = "0", carId, carName, plateNoOfOwen, contactName, contactPhone, address, plateNo = "";
		final Map<String, String> region = new LinkedHashMap<>();
		final List<Object> goods = new ArrayList<>();
	}

	static final class Car {
		long id, vipId, orderId, price, income, start;
		String carName, plateNo = "", parkName = "", state = "0", carHandle = "", disabledSet = "0";
		String handlePrice = "", handleContact = "", handlePhone = "", handleRange = "", handleAddress = "";
	}

	/** Months a bought car operates. */
	static final int CYCLE = 36;
	static final Map<String, Model> MODELS = new LinkedHashMap<>();
	/** goodId → {goodId, goodName, goodBrand, goodRemark, goodImage, goodPrice, grequired} */
	static final Map<Long, Map<String, Object>> GOODS = new LinkedHashMap<>();
	static final String[] CONTRACTS = {"购车合同", "车辆托管运营协议", "配套产品服务条款"};
	static final Map<Long, Order> ORDERS = new LinkedHashMap<>();
	static final Map<Long, Car> CARS = new LinkedHashMap<>();
	static long nextOrder = 1, nextCar = 1;

	private static void good(long id, String name, String brand, String remark, long price, boolean required) {
		GOODS.put(id, Json.obj("goodId", id, "goodName", name, "goodBrand", brand, "goodRemark", remark,
				"goodImage", BizWallet.img("good-" + id), "goodPrice", price, "grequired", required));
	}

	private static void model(String id, String name, String modelType, long min, long max, long market, String describe,
							  String[] exponents, long[] goods, String[][] config) {
		Model m = new Model();
		m.id = id;
		m.name = name;
		m.brand = "蓝驰";
		m.modelType = modelType;
		m.minMoney = min;
		m.maxMoney = max;
		m.marketPrice = market;
		m.describe = describe;
		m.exponents = exponents;
		m.goods = goods;
		m.config = config;
		MODELS.put(id, m);
	}

	static {
		good(1, "车载定位终端", "北斗", "运营车辆必装，实时定位与远程开关门", 80000, true);
		good(2, "家用交流充电桩", "星充", "7kW 壁挂式，含上门安装", 299900, false);
		good(3, "三年延长质保", "蓝驰", "整车及三电系统质保延长三年", 350000, false);
		good(4, "隔热膜套装", "晶盾", "前挡、侧窗及后挡隔热防爆膜", 180000, false);
		model("1", "蓝驰 E3 城市版", "紧凑型纯电轿车", 8980000, 10980000, 11980000,
				"城市通勤与分时租赁的主力车型，续航稳定、运营成本低。",
				new String[]{"加速指数", "百公里加速9.8秒", "3.5", "续航指数", "续航里程320公里", "4.0", "安全指数", "六安全气囊", "4.5"},
				new long[]{1, 2, 4},
				new String[][]{{"基本信息", "级别:紧凑型车", "能源类型:纯电动", "座位数:5"},
						{"电池与续航", "电池容量:42kWh", "续航里程:320km", "快充时间:0.6小时"},
						{"车身", "长×宽×高:4350×1790×1520mm", "轴距:2600mm"}});
		model("2", "蓝驰 E5 长续航版", "中型纯电轿车", 13980000, 15980000, 16980000,
				"长续航中型轿车，适合城际出行与长租运营。",
				new String[]{"加速指数", "百公里加速7.9秒", "4.0", "续航指数", "续航里程450公里", "4.5", "安全指数", "主动刹车辅助", "4.5"},
				new long[]{1, 2, 3, 4},
				new String[][]{{"基本信息", "级别:中型车", "能源类型:纯电动", "座位数:5"},
						{"电池与续航", "电池容量:61kWh", "续航里程:450km", "快充时间:0.5小时"},
						{"车身", "长×宽×高:4780×1850×1500mm", "轴距:2800mm"}});
		model("3", "蓝驰 X6", "中型纯电SUV", 18980000, 21980000, 22980000,
				"空间宽裕的纯电SUV，家庭与商务用车两相宜。",
				new String[]{"加速指数", "百公里加速6.9秒", "4.5", "续航指数", "续航里程500公里", "4.5", "安全指数", "L2级驾驶辅助", "5.0"},
				new long[]{1, 2, 3},
				new String[][]{{"基本信息", "级别:中型SUV", "能源类型:纯电动", "座位数:5"},
						{"电池与续航", "电池容量:75kWh", "续航里程:500km", "快充时间:0.5小时"},
						{"车身", "长×宽×高:4850×1930×1700mm", "轴距:2900mm"}});
	}

	private static Model model(BackEnd.Request r) throws BizApi.Failure {
		Model m = MODELS.get(BizWallet.need(r, "carId"));
		if (m == null) throw new BizApi.Failure("1", "车型不存在");
		return m;
	}

	/** The goods sold with a model (all goods when no model is named). */
	private static List<Object> goods(Model m) {
		if (m == null) return new ArrayList<>(GOODS.values());
		List<Object> out = new ArrayList<>();
		for (long id : m.goods) out.add(GOODS.get(id));
		return out;
	}

	private static List<Object> contracts(String carId) {
		List<Object> out = new ArrayList<>();
		for (int i = 0; i < CONTRACTS.length; i++) {
			out.add(Json.obj("name", CONTRACTS[i], "url", BizWallet.BASE + "page/contract?id=" + (i + 1) + (carId == null ? "" : "&carId=" + carId)));
		}
		return out;
	}

	private static Order order(Store.User u, String id) throws BizApi.Failure {
		Order o = null;
		try {
			o = ORDERS.get(Long.parseLong(id));
		} catch (NumberFormatException ignored) {
		}
		if (o == null || (u != null && o.vipId != u.vipId)) throw new BizApi.Failure("1", "订单不存在");
		return o;
	}

	private static Car car(Store.User u, String id) throws BizApi.Failure {
		Car c = null;
		try {
			c = CARS.get(Long.parseLong(id));
		} catch (NumberFormatException ignored) {
		}
		if (c == null || (u != null && c.vipId != u.vipId)) throw new BizApi.Failure("1", "车辆不存在");
		return c;
	}

	private static Map<String, Object> car(Car c) {
		int months = 0;
		if (c.start > 0) {
			Calendar from = Calendar.getInstance(), now = Calendar.getInstance();
			from.setTimeInMillis(c.start);
			months = (now.get(Calendar.YEAR) - from.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - from.get(Calendar.MONTH);
		}
		return Json.obj("id", c.id, "plateNo", c.plateNo, "carName", c.carName, "lastOperatingCycle", (long) Math.max(0, CYCLE - months),
				"income", c.income, "parkName", c.parkName, "state", c.state, "carHandle", c.carHandle, "disabledSet", c.disabledSet,
				"handlePrice", c.handlePrice, "handleContact", c.handleContact, "handlePhone", c.handlePhone,
				"handleRange", c.handleRange, "handleAddress", c.handleAddress);
	}

	/** {money put into the user's operating cars, when the first of them started} for the wallet's annualized return. */
	static long[] invested(long vipId) {
		long money = 0, since = System.currentTimeMillis();
		for (Car c : CARS.values()) {
			if (c.vipId != vipId || !"1".equals(c.state)) continue;
			money += c.price;
			since = Math.min(since, c.start);
		}
		return new long[]{money, since};
	}

	static void register(Map<String, BizApi.Endpoint> e, Store st) {
		e.put("loadCarList", (u, r) -> {
			List<Object> all = new ArrayList<>();
			for (Model m : MODELS.values()) {
				Map<String, Object> item = Json.obj("id", m.id, "name", m.name, "image", BizWallet.img("car-" + m.id),
						"minMoney", String.valueOf(m.minMoney), "maxMoney", String.valueOf(m.maxMoney));
				for (int i = 0; i < 3; i++) {
					item.put("exponentName" + (i + 1), m.exponents[i * 3]);
					item.put("exponentRemark" + (i + 1), m.exponents[i * 3 + 1]);
					item.put("exponentScore" + (i + 1), m.exponents[i * 3 + 2]);
					item.put("exponentPath" + (i + 1), BizWallet.img("exponent-" + (i + 1)));
				}
				all.add(item);
			}
			return BizWallet.page(all, r);
		});
		e.put("loadCarInfo", (u, r) -> {
			Model m = model(r);
			List<Object> goods = new ArrayList<>();
			for (Object o : goods(m)) {
				Map<?, ?> g = (Map<?, ?>) o;
				goods.add(Json.obj("goodId", g.get("goodId"), "goodName", g.get("goodName"), "goodPrice", String.valueOf(g.get("goodPrice")),
						"grequired", g.get("grequired"), "isSelected", g.get("grequired")));
			}
			return Json.obj("brand", m.brand, "name", m.name, "modelType", m.modelType, "describe", m.describe,
					"imageList", List.of(BizWallet.img("car-" + m.id), BizWallet.img("car-" + m.id + "-side"), BizWallet.img("car-" + m.id + "-inside")),
					"marketPrice", m.marketPrice, "minMoney", String.valueOf(m.minMoney), "maxMoney", String.valueOf(m.maxMoney), "goods", goods);
		});
		e.put("loadCarConfig", (u, r) -> {
			List<Object> groups = new ArrayList<>();
			for (String[] g : model(r).config) {
				List<Object> items = new ArrayList<>();
				for (int i = 1; i < g.length; i++) items.add(Json.obj("name", g[i].substring(0, g[i].indexOf(':')), "value", g[i].substring(g[i].indexOf(':') + 1)));
				groups.add(Json.obj("name", g[0], "items", items));
			}
			return groups;
		});
		e.put("loadCarMating", (u, r) -> goods(r.param("carId") == null ? null : model(r)));
		e.put("loadCarContract", (u, r) -> contracts(r.param("carId") == null ? null : model(r).id));
		e.put("page/contract", (u, r) -> {
			int i = (int) BizWallet.num(r, "id", 0);
			if (i < 1 || i > CONTRACTS.length) throw new BizApi.Failure("1", "合同不存在");
			Model m = MODELS.get(r.params.getOrDefault("carId", ""));
			return BizWallet.html(CONTRACTS[i - 1], "<p>" + (m == null ? "本合同适用于平台在售的全部车型。" : "车型：" + m.name + "，售价"
					+ BizWallet.yuan(m.minMoney) + "元起。") + "</p><p>买方购车后将车辆交由平台托管运营" + CYCLE + "个月，运营收益按月计入买方钱包。</p>");
		});

		e.put("user/order/toBuy/findVip", (u, r) -> {
			Store.User me = BizWallet.me(u, r);
			Order last = null;
			for (Order o : ORDERS.values()) if (o.vipId == me.vipId) last = o;
			Map<String, Object> v = Json.obj("phone", last == null ? me.mobile : last.contactPhone, "name", last == null ? me.name : last.contactName,
					"address", last == null ? "" : last.address);
			for (String k : new String[]{"province", "provinceCode", "city", "cityCode", "county", "countyCode"}) v.put(k, last == null ? "" : last.region.get(k));
			return v;
		});
		e.put("user/order/toBuy", (u, r) -> {
			Store.User me = BizWallet.me(u, r);
			if (me.state != 1) throw new BizApi.Failure("1", "黑名单");
			if (me.idAuth != 1 || me.imgAuth != 1) throw new BizApi.Failure("1", "请先完成购车认证");
			Model m = model(r);
			Order o = new Order();
			o.contactName = BizWallet.need(r, "contactName");
			o.contactPhone = BizWallet.need(r, "contactPhone");
			if (!o.contactPhone.matches("1\\d{10}")) throw new BizApi.Failure("1", "联系电话格式不正确");
			for (String level : new String[]{"province", "city", "county"}) {
				String name = BizWallet.need(r, level), code = BizWallet.need(r, level + "Code");
				if (!name.equals(BizAddress.NAMES.get(BizWallet.num(r, level + "Code", 0)))) throw new BizApi.Failure("1", "所在地区不正确");
				o.region.put(level, name);
				o.region.put(level + "Code", code);
			}
			o.address = BizWallet.need(r, "address");
			o.number = (int) BizWallet.num(r, "buyCarNumber", 1);
			if (o.number < 1 || o.number > 999) throw new BizApi.Failure("1", "购买数量不正确");
			Set<Long> chosen = new LinkedHashSet<>();
			for (long id : m.goods) if ((Boolean) GOODS.get(id).get("grequired")) chosen.add(id);
			for (String id : r.params.getOrDefault("carSupporting", "").split(",")) {
				if (id.trim().isEmpty()) continue;
				if (Arrays.stream(m.goods).noneMatch(g -> String.valueOf(g).equals(id.trim()))) throw new BizApi.Failure("1", "配套产品不存在");
				chosen.add(Long.valueOf(id.trim()));
			}
			for (long g : chosen) {
				Map<String, Object> good = GOODS.get(g);
				o.goods.add(Json.obj("goodsName", good.get("goodName"), "buyPrice", String.valueOf((Long) good.get("goodPrice") * o.number)));
			}
			o.id = nextOrder++;
			o.vipId = me.vipId;
			o.orderNo = "B" + BizWallet.time(System.currentTimeMillis(), "yyyyMMddHHmmss") + o.id;
			o.carId = m.id;
			o.carName = m.name;
			o.money = m.minMoney * o.number;
			o.plateNoOfOwen = "1".equals(r.param("plateNoOfOwen")) ? "1" : "0";
			o.createTime = System.currentTimeMillis();
			ORDERS.put(o.id, o);
			for (int i = 0; i < o.number; i++) {
				Car c = new Car();
				c.id = nextCar++;
				c.vipId = me.vipId;
				c.orderId = o.id;
				c.price = m.minMoney;
				c.carName = m.name;
				CARS.put(c.id, c);
			}
			BizWallet.message(me.vipId, "<p>购车订单" + o.orderNo + "已提交（" + m.name + " × " + o.number + "），工作人员将尽快与您联系。</p>");
			return Json.obj("id", o.id, "orderNo", o.orderNo, "money", o.money);
		});
		e.put("user/order/buyList", (u, r) -> {
			Store.User me = BizWallet.me(u, r);
			List<Object> all = new ArrayList<>();
			List<Order> mine = new ArrayList<>(ORDERS.values());
			for (int i = mine.size() - 1; i >= 0; i--) {
				Order o = mine.get(i);
				if (o.vipId != me.vipId) continue;
				all.add(Json.obj("id", o.id, "orderNo", o.orderNo, "state", o.state, "money", o.money, "createTimeLong", o.createTime,
						"carName", o.carName, "plateNo", o.plateNo, "plateNoOfOwen", Long.valueOf(o.plateNoOfOwen),
						"goodList", o.goods, "contractList", contracts(o.carId)));
			}
			return BizWallet.page(all, r);
		});
		e.put("user/order/buy/cancelOrder", (u, r) -> {
			Order o = order(BizApi.signedIn(u), BizWallet.need(r, "orderId"));
			if ("2".equals(o.state)) throw new BizApi.Failure("1", "订单已取消");
			if ("1".equals(o.state)) throw new BizApi.Failure("1", "订单已完成，不能取消");
			o.state = "2";
			CARS.values().removeIf(c -> c.orderId == o.id);
			BizWallet.message(o.vipId, "<p>购车订单" + o.orderNo + "已取消。</p>");
			return Json.obj("id", o.id, "state", o.state);
		});
		e.put("toShare", (u, r) -> {
			Order o = order(BizApi.signedIn(u), BizWallet.need(r, "id"));
			if (!"1".equals(BizWallet.need(r, "type"))) throw new BizApi.Failure("1", "分享类型不正确");
			if (!"1".equals(o.state)) throw new BizApi.Failure("1", "订单完成后才能分享");
			return Json.obj("title", "我买了一辆" + o.carName, "url", BizWallet.BASE + "page/share?id=" + o.id,
					"content", o.carName + "已投入运营，一起来买车赚收益吧。", "logoUrl", BizWallet.img("logo"));
		});
		e.put("page/share", (u, r) -> {
			Order o = order(null, BizWallet.need(r, "id"));
			if (!"1".equals(o.state)) throw new BizApi.Failure("1", "订单不存在");
			return BizWallet.html("我买了一辆" + o.carName, "<p>" + o.carName + " × " + o.number + "，已交由平台运营。</p>");
		});

		e.put("user/order/buy/myCar", (u, r) -> {
			Store.User me = BizWallet.me(u, r);
			List<Object> out = new ArrayList<>();
			for (Car c : CARS.values()) if (c.vipId == me.vipId) out.add(car(c));
			return out;
		});
		e.put("user/order/handleOrder", (u, r) -> {
			Car c = car(BizWallet.me(u, r), BizWallet.need(r, "id"));
			String handle = BizWallet.need(r, "carHandle");
			if (!"1".equals(c.state) || !c.carHandle.isEmpty()) throw new BizApi.Failure("1", "该车辆不能处理");
			if (!"1".equals(handle) && !"2".equals(handle)) throw new BizApi.Failure("1", "处理方式不正确");
			if ("2".equals(handle) != "1".equals(c.disabledSet)) throw new BizApi.Failure("1", "1".equals(handle) ? "该车辆只能残值处理" : "该车辆还不能残值处理");
			long price = BizWallet.num(r, "handlePrice", 0);
			if (price <= 0) throw new BizApi.Failure("1", "期望价格不正确");
			String phone = BizWallet.need(r, "handlePhone");
			if (!phone.matches("1\\d{10}")) throw new BizApi.Failure("1", "联系电话格式不正确");
			c.handleContact = BizWallet.need(r, "handleContact");
			c.handleRange = BizWallet.need(r, "handleRange");
			c.handleAddress = BizWallet.need(r, "handleAddress");
			c.handlePhone = phone;
			c.handlePrice = String.valueOf(price);
			c.carHandle = handle;
			BizWallet.message(c.vipId, "<p>" + c.plateNo + "的" + ("1".equals(handle) ? "转让" : "残值处理") + "申请已提交，期望价格"
					+ BizWallet.yuan(price) + "元。</p>");
			return car(c);
		});
		e.put("user/order/handleOrderDetail", (u, r) -> {
			Car c = car(BizWallet.me(u, r), BizWallet.need(r, "id"));
			if (c.carHandle.isEmpty()) throw new BizApi.Failure("1", "该车辆没有处理信息");
			return car(c);
		});

		// stand-in only: the back office marks a purchase order done; its cars get plates and start operating
		e.put("stub/buyOrder/done", (u, r) -> {
			Order o = order(null, BizWallet.need(r, "orderId"));
			if (!"0".equals(o.state)) throw new BizApi.Failure("1", "订单不在进行中");
			o.state = "1";
			List<String> plates = new ArrayList<>();
			for (Car c : CARS.values()) {
				if (c.orderId != o.id) continue;
				c.state = "1";
				c.start = System.currentTimeMillis();
				c.plateNo = "粤BD" + st.digits(5);
				c.parkName = o.region.get("city") + o.region.get("county") + "运营停车场";
				plates.add(c.plateNo);
			}
			o.plateNo = String.join(",", plates);
			BizWallet.message(o.vipId, "<p>购车订单" + o.orderNo + "已完成，车辆" + o.plateNo + "已投入运营。</p>");
			return Json.obj("id", o.id, "state", o.state, "plateNo", o.plateNo);
		});
		// stand-in only: a car's earnings (source 1, or costs: 2 charging, 3 maintenance, negative) reach its owner's wallet
		e.put("stub/car/income", (u, r) -> {
			Car c = car(null, BizWallet.need(r, "id"));
			if (!"1".equals(c.state)) throw new BizApi.Failure("1", "车辆不在运营中");
			String source = r.params.getOrDefault("source", "1");
			long money = BizWallet.num(r, "money", 0);
			c.income += money;
			BizWallet.detail(BizWallet.wallet(c.vipId), source, "2".equals(source) ? "充电支出" : "3".equals(source) ? "维修保养支出" : "租车收入", money);
			return car(c);
		});
		// stand-in only: the back office sets a car aside for its residual value (disabledSet "1")
		e.put("stub/car/disable", (u, r) -> {
			Car c = car(null, BizWallet.need(r, "id"));
			c.disabledSet = "1";
			return car(c);
		});
		// stand-in only: the back office finishes a transfer (state "3") or residual-value handling (state "4")
		e.put("stub/car/handled", (u, r) -> {
			Car c = car(null, BizWallet.need(r, "id"));
			if (c.carHandle.isEmpty() || !"1".equals(c.state)) throw new BizApi.Failure("1", "该车辆没有进行中的处理");
			c.state = "1".equals(c.carHandle) ? "3" : "4";
			BizWallet.message(c.vipId, "<p>" + c.plateNo + "的" + ("3".equals(c.state) ? "转让" : "残值处理") + "已完成。</p>");
			return car(c);
		});
	}
}
