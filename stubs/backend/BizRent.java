import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The business API's home and rental endpoints (HomeFragment, RentCarActivirty,
 * LongCarRentingActivity, ReturnCarAddressActivirty, RentCarProblemFeedbackActivirty,
 * MyJourneysActivirty, JourneysDetailsActivity): parks and cars seeded around one place, with
 * each car's billing; reservations, which lapse after RESERVE_MINUTES; orders (the trips), priced
 * at their return from their time and the car's billing; long rents; repair reports.
 */
final class BizRent {

	/** Cars are looked for within this distance of the asked point, in metres. */
	static final double NEAR_CAR_METRES = 3000;
	/** A car is returned at a park within this distance of the user, in metres. */
	static final double RETURN_METRES = 300;
	static final long RESERVE_MINUTES = 15;
	/** A car given back at the park where its trip began within this time is changed for another, free of charge. */
	static final long CHANGE_CAR_MINUTES = 5;
	/** The average speed of the price estimate to a destination, in metres per minute (30 km/h). */
	static final double ESTIMATE_METRES_PER_MINUTE = 500;

	static final class Park {
		long id;
		String name;
		double lat, lng;
		int capacity;
	}

	static final class Car {
		long id, parkId, since;
		String plateNo, brand, image, bluetoothName, owner;
		int power, mileage;
		/** Billing in fen: per started minute, and the damage waiver per trip. */
		int minutePrice, safeMoney;
		/** The car's price in fen (what its owner invested). */
		long price;
		double lat, lng;
		boolean locked = true;
		/** The vipId of whoever holds the car (reservation, trip or long rent), 0 when it is free. */
		long heldBy;
	}

	static final class Reserve {
		long id, carId, vipId, reserveTime, expireTime;
		boolean safe;
	}

	static final class Order {
		long id, carId, vipId, fromParkId, fromTime, endTime;
		String orderNo, fromAddress, endAddress = "";
		boolean safe;
		int state = 2, payState, money, safeMoney;
	}

	static final class LongRent {
		long carId, vipId, rentAbortDate;
	}

	private final long started = System.currentTimeMillis();
	final Map<Long, Park> parks = new LinkedHashMap<>();
	final Map<Long, Car> cars = new LinkedHashMap<>();
	final Map<Long, Reserve> reserves = new LinkedHashMap<>();
	final Map<Long, Order> orders = new LinkedHashMap<>();
	final Map<Long, LongRent> longRents = new LinkedHashMap<>();
	final Map<Long, String> repairTypes = new LinkedHashMap<>();
	final List<Map<String, Object>> repairs = new ArrayList<>();
	private long nextId = 1;

	private BizRent() {
		park(1, "东门停车场", 30.2752, 120.1566, 10);
		park(2, "南门停车场", 30.2712, 120.1528, 8);
		park(3, "北门停车场", 30.2836, 120.1603, 6);
		park(4, "西门停车场", 30.2745, 120.1452, 5);
		car(1, "浙A·D1001", "E5 纯电轿车", 1, 86, 280, 50, 500, "NL-D1001", "王先生", 12980000);
		car(2, "浙A·D1002", "X3 纯电SUV", 1, 64, 210, 60, 600, null, "李女士", 16980000);
		car(3, "浙A·D1003", "E5 纯电轿车", 2, 92, 300, 50, 500, "NL-D1003", "王先生", 12980000);
		car(4, "浙A·D1004", "M1 纯电小车", 3, 78, 180, 40, 400, null, "赵先生", 8980000);
		car(5, "浙A·D1005", "X3 纯电SUV", 3, 55, 190, 60, 600, "NL-D1005", "李女士", 16980000);
		String[] types = {"车身损伤", "车内脏乱", "无法启动", "电量不足", "车门无法开关", "其他"};
		for (int i = 0; i < types.length; i++) repairTypes.put(i + 1L, types[i]);
	}

	/** Adds the home and rental endpoints to the business API's table; each first releases what has lapsed (expire). */
	static void register(Map<String, BizApi.Endpoint> table) {
		BizRent b = new BizRent();
		BizWallet.FEES.add(b::arrears);
		BizWallet.ORDERS = b.payable;
		Map<String, BizApi.Endpoint> e = new LinkedHashMap<>();
		e.put("homepage", b::homepage);
		e.put("rent/near/car", b::nearCar);
		e.put("rent/near/park", b::nearPark);
		e.put("rent/reserve", b::reserve);
		e.put("rent/reserve/cancel", b::cancelReserve);
		e.put("rent/order/create", b::createOrder);
		e.put("rent/car/openDoor", (u, r) -> b.operate(u, r, "openDoor"));
		e.put("rent/car/lockDoor", (u, r) -> b.operate(u, r, "lockDoor"));
		e.put("rent/car/whistle", (u, r) -> b.operate(u, r, "whistle"));
		e.put("rent/order/return", b::returnCar);
		e.put("rent/incompleteOrders", b::incomplete);
		e.put("rent/loadLongRentCar", b::loadLongRent);
		e.put("rent/order/list", b::orderList);
		e.put("rent/order/info", b::orderInfo);
		e.put("user/repairList", b::repairList);
		e.put("rent/car/repair", b::repair);
		// stand-in only: gives the signed-in user a long rent (the app has no screen that starts one)
		e.put("stub/longRent", b::giveLongRent);
		e.forEach((path, endpoint) -> table.put(path, (u, r) -> {
			b.expire();
			return endpoint.call(u, r);
		}));
	}

	private void park(long id, String name, double lat, double lng, int capacity) {
		Park p = new Park();
		p.id = id;
		p.name = name;
		p.lat = lat;
		p.lng = lng;
		p.capacity = capacity;
		parks.put(id, p);
	}

	private void car(long id, String plateNo, String brand, long parkId, int power, int mileage, int minutePrice, int safeMoney,
			String bluetoothName, String owner, long price) {
		Car c = new Car();
		c.id = id;
		c.plateNo = plateNo;
		c.brand = brand;
		c.parkId = parkId;
		c.lat = parks.get(parkId).lat;
		c.lng = parks.get(parkId).lng;
		c.power = power;
		c.mileage = mileage;
		c.minutePrice = minutePrice;
		c.safeMoney = safeMoney;
		c.bluetoothName = bluetoothName;
		c.owner = owner;
		c.price = price;
		c.image = BizWallet.img(plateNo);
		c.since = started;
		cars.put(id, c);
	}

	// ---- helpers ----

	private static double number(BackEnd.Request r, String name) throws BizApi.Failure {
		try {
			return Double.parseDouble(BizWallet.need(r, name));
		} catch (NumberFormatException e) {
			throw new BizApi.Failure("1", "参数错误:" + name);
		}
	}

	/** A number the request must carry. */
	private static long id(BackEnd.Request r, String name) throws BizApi.Failure {
		BizWallet.need(r, name);
		return BizWallet.num(r, name, 0);
	}

	/** Great-circle distance in metres. */
	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The parks within max metres of the point, nearest first. */
	private List<Park> parksNear(double lat, double lng, double max) {
		List<Park> near = new ArrayList<>();
		for (Park p : parks.values()) if (metres(lat, lng, p.lat, p.lng) <= max) near.add(p);
		near.sort(Comparator.comparingDouble(p -> metres(lat, lng, p.lat, p.lng)));
		return near;
	}

	private int parkingBalance(Park p) {
		int used = 0;
		for (Car c : cars.values()) if (c.parkId == p.id) used++;
		return Math.max(p.capacity - used, 0);
	}

	/** Releases the cars of lapsed reservations and ended long rents. */
	private void expire() {
		long now = System.currentTimeMillis();
		for (Reserve rv : new ArrayList<>(reserves.values())) {
			if (rv.expireTime <= now) {
				reserves.remove(rv.id);
				cars.get(rv.carId).heldBy = 0;
				BackEnd.log("reservation " + rv.id + " of car " + rv.carId + " lapsed");
			}
		}
		for (LongRent lr : new ArrayList<>(longRents.values())) {
			if (lr.rentAbortDate <= now) {
				longRents.remove(lr.vipId);
				cars.get(lr.carId).heldBy = 0;
			}
		}
	}

	private Reserve reserveOf(long vipId) {
		for (Reserve rv : reserves.values()) if (rv.vipId == vipId) return rv;
		return null;
	}

	private Order runningOrderOf(long vipId) {
		for (Order o : orders.values()) if (o.vipId == vipId && o.state == 2) return o;
		return null;
	}

	/** The user's trips ended and not paid: arrears among the wallet's fees, settled by paying them. */
	private List<BizWallet.Fee> arrears(Store.User u) {
		List<BizWallet.Fee> fees = new ArrayList<>();
		for (Order o : orders.values()) {
			if (o.vipId == u.vipId && o.state == 1 && o.payState == 0) {
				fees.add(new BizWallet.Fee(1, "行程欠费", o.money, "行程" + o.orderNo, () -> o.payState = 1));
			}
		}
		return fees;
	}

	/** What rent/order/payment asks of an order: what it owes, and its settlement once paid. */
	private final BizWallet.Orders payable = new BizWallet.Orders() {
		@Override
		public long owed(Store.User u, String orderId) throws BizApi.Failure {
			Order o = orderId.matches("\\d+") ? orders.get(Long.valueOf(orderId)) : null;
			if (o == null || o.vipId != u.vipId) throw new BizApi.Failure("1", "订单不存在");
			if (o.state != 1 || o.payState != 0) throw new BizApi.Failure("1", "该订单无需支付");
			return o.money;
		}

		@Override
		public void paid(Store.User u, String orderId, long money, BizWallet.Coupon coupon) {
			Order o = orders.get(Long.valueOf(orderId));
			o.payState = 1;
			BackEnd.log("order " + o.orderNo + " paid: " + money + " fen" + (coupon == null ? "" : " with coupon " + coupon.id));
		}
	};

	/** The price of a trip in fen: each started minute at the car's rate, plus the waiver when bought. */
	static int price(Car c, Order o) {
		long minutes = (o.endTime - o.fromTime + 59999) / 60000;
		return (int) (minutes * c.minutePrice) + o.safeMoney;
	}

	private Map<String, Object> reserveJson(Reserve rv) {
		Car c = cars.get(rv.carId);
		Park p = parks.get(c.parkId);
		return Json.obj("id", rv.id, "carId", c.id, "plateNo", c.plateNo, "parkName", p.name,
				"latitude", String.valueOf(c.lat), "longitude", String.valueOf(c.lng),
				"reserveTime", rv.reserveTime, "expireTime", rv.expireTime);
	}

	private Map<String, Object> orderJson(Order o) {
		Car c = cars.get(o.carId);
		return Json.obj("id", o.id, "orderNo", o.orderNo, "carId", c.id, "plateNo", c.plateNo, "fromTime", o.fromTime,
				"endTime", o.endTime, "state", (long) o.state, "money", (long) o.money, "safeMoney", (long) o.safeMoney,
				"bluetoothName", c.bluetoothName);
	}

	// ---- home ----

	/**
	 * The owners' figures: investors are the owners of the cars on the platform (investorsTotal
	 * those before today), the gains are the trips' money per car (today, and per day since the
	 * platform began) and the annualized return is the daily gain over the cars' mean price.
	 */
	private Object homepage(Store.User u, BackEnd.Request r) throws BizApi.Failure {
		Store.User me = BizWallet.me(u, r);
		long now = System.currentTimeMillis();
		long today = BizWallet.startOfDay(now);
		Set<String> owners = new HashSet<>(), ownersBefore = new HashSet<>();
		long prices = 0;
		for (Car c : cars.values()) {
			owners.add(c.owner);
			if (c.since < today) ownersBefore.add(c.owner);
			prices += c.price;
		}
		long all = 0, todays = 0;
		for (Order o : orders.values()) {
			if (o.state != 1) continue;
			all += o.money;
			if (o.endTime >= today) todays += o.money;
		}
		int n = Math.max(cars.size(), 1);
		long days = Math.max((now - started) / BizWallet.DAY + 1, 1);
		double avg = all / 100.0 / n / days;
		double annualized = prices == 0 ? 0 : avg * 365 / (prices / 100.0 / n) * 100;
		return Json.obj("investors", (long) owners.size(), "investorsTotal", (long) ownersBefore.size(),
				"dayGains", String.format("%.2f", todays / 100.0 / n), "avgGains", String.format("%.2f", avg),
				"annualizedReturn", String.format("%.2f", annualized),
				"hint", "收益按平台车辆的实际租金计算",
				"notice", "今日收益：今天结束的行程的租金按车辆平均；平均日收益：平台开始运营以来每辆车每天的平均租金；"
						+ "年化收益率：平均日收益×365÷车辆平均价格。",
				"longRent", longRents.containsKey(me.vipId) ? 1L : 0L);
	}

	// ---- parks and cars ----

	/** The parks within NEAR_CAR_METRES that have free cars, nearest first, with an estimate to the destination when there is one. */
	private Object nearCar(Store.User u, BackEnd.Request r) throws BizApi.Failure {
		BizWallet.me(u, r);
		double lat = number(r, "latitude"), lng = number(r, "longitude");
		boolean toEnd = r.param("endLatitude") != null && r.param("endLongitude") != null;
		double endLat = toEnd ? number(r, "endLatitude") : 0, endLng = toEnd ? number(r, "endLongitude") : 0;
		List<Object> list = new ArrayList<>();
		for (Park p : parksNear(lat, lng, NEAR_CAR_METRES)) {
			List<Object> free = new ArrayList<>();
			for (Car c : cars.values()) {
				if (c.parkId != p.id || c.heldBy != 0) continue;
				long money = 0;
				if (toEnd) {
					long minutes = (long) Math.ceil(metres(p.lat, p.lng, endLat, endLng) / ESTIMATE_METRES_PER_MINUTE);
					money = Math.max(minutes, 1) * c.minutePrice;
				}
				free.add(Json.obj("id", c.id, "brand", c.brand, "image", c.image, "power", (long) c.power,
						"mileage", (long) c.mileage, "money", money, "leaseBilling",
						Json.obj("remark", BizWallet.yuan(c.minutePrice) + "元/分钟", "safeMoney", (long) c.safeMoney)));
			}
			if (free.isEmpty()) continue;
			list.add(Json.obj("latitude", String.valueOf(p.lat), "longitude", String.valueOf(p.lng),
					"recent", list.isEmpty() ? 1L : 0L, "cars", free));
		}
		return list;
	}

	/** The parks within maxDistance metres, nearest first (recent 1). */
	private Object nearPark(Store.User u, BackEnd.Request r) throws BizApi.Failure {
		BizWallet.me(u, r);
		double lat = number(r, "latitude"), lng = number(r, "longitude");
		double max = r.param("maxDistance") == null ? Double.MAX_VALUE : number(r, "maxDistance");
		List<Object> list = new ArrayList<>();
		for (Park p : parksNear(lat, lng, max)) {
			list.add(Json.obj("id", p.id, "name", p.name, "latitude", String.valueOf(p.lat), "longitude", String.valueOf(p.lng),
					"parkingBalance", (long) parkingBalance(p), "recent", list.isEmpty() ? 1L : 0L));
		}
		return list;
	}

	// ---- reservation and trip ----

	private Object reserve(Store.User u, BackEnd.Request r) throws BizApi.Failure {
		Store.User me = BizWallet.me(u, r);
		if (me.state != 1) throw new BizApi.Failure("1", "您的账户已被冻结,无法租车");
		if (me.idAuth != 1 || me.driverAuth != 1 || me.imgAuth != 1) {
			throw new BizApi.Failure("1", "请先完成身份认证、驾照认证和人脸识别");
		}
		if (reserveOf(me.vipId) != null || runningOrderOf(me.vipId) != null) throw new BizApi.Failure("1", "您当前有订单正在进行");
		if (!BizWallet.fees(me).isEmpty()) throw new BizApi.Failure("1", "请先支付押金或欠费");
		Car c = cars.get(id(r, "carId"));
		if (c == null || c.parkId == 0) throw new BizApi.Failure("1", "车辆不存在");
		if (c.heldBy != 0) throw new BizApi.Failure("1", "该车辆已被预约,请选择其他车辆");
		Reserve rv = new Reserve();
		rv.id = nextId++;
		rv.carId = c.id;
		rv.vipId = me.vipId;
		rv.safe = "1".equals(r.param("safe"));
		rv.reserveTime = System.currentTimeMillis();
		rv.expireTime = rv.reserveTime + RESERVE_MINUTES * 60000;
		reserves.put(rv.id, rv);
		c.heldBy = me.vipId;
		return reserveJson(rv);
	}

	private Reserve myReserve(Store.User me, BackEnd.Request r) throws BizApi.Failure {
		Reserve rv = reserves.get(id(r, "reserveId"));
		if (rv == null || rv.vipId != me.vipId) throw new BizApi.Failure("1", "预约已失效");
		return rv;
	}

	private Object cancelReserve(Store.User u, BackEnd.Request r) throws BizApi.Failure {
		Store.User me = BizWallet.me(u, r);
		Reserve rv = myReserve(me, r);
		reserves.remove(rv.id);
		cars.get(rv.carId).heldBy = 0;
		return Json.obj("id", rv.id);
	}

	/** The reserved car becomes the user's trip from its park. */
	private Object createOrder(Store.User u, BackEnd.Request r) throws BizApi.Failure {
		Store.User me = BizWallet.me(u, r);
		Reserve rv = myReserve(me, r);
		Car c = cars.get(rv.carId);
		Order o = new Order();
		o.id = nextId++;
		o.fromTime = System.currentTimeMillis();
		o.orderNo = "ZC" + BizWallet.time(o.fromTime, "yyyyMMddHHmmss") + o.id;
		o.carId = c.id;
		o.vipId = me.vipId;
		o.fromParkId = c.parkId;
		o.fromAddress = parks.get(c.parkId).name;
		o.safe = rv.safe;
		o.safeMoney = rv.safe ? c.safeMoney : 0;
		orders.put(o.id, o);
		reserves.remove(rv.id);
		c.parkId = 0;
		return orderJson(o);
	}

	/** Opens, locks or sounds a car that the user holds: a trip's car, a long-rented car, or (whistle) a reserved one. */
	private Object operate(Store.User u, BackEnd.Request r, String what) throws BizApi.Failure {
		Store.User me = BizWallet.me(u, r);
		Car c = cars.get(id(r, "carId"));
		Order o = runningOrderOf(me.vipId);
		Reserve rv = reserveOf(me.vipId);
		LongRent lr = longRents.get(me.vipId);
		boolean mine = c != null && ((o != null && o.carId == c.id) || (lr != null && lr.carId == c.id)
				|| ("whistle".equals(what) && rv != null && rv.carId == c.id));
		if (!mine) throw new BizApi.Failure("1", "您当前不能操作这辆车");
		if ("openDoor".equals(what)) c.locked = false;
		else if ("lockDoor".equals(what)) c.locked = true;
		BackEnd.log("car " + c.plateNo + ": " + what);
		return Json.obj("carId", c.id, "locked", c.locked ? 1L : 0L);
	}

	/**
	 * Ends the trip at the park within RETURN_METRES that has room: the order is priced (nothing
	 * when the car is changed at its starting park within CHANGE_CAR_MINUTES) and stays unpaid
	 * until paid.
	 */
	private Object returnCar(Store.User u, BackEnd.Request r) throws BizApi.Failure {
		Store.User me = BizWallet.me(u, r);
		Order o = orders.get(id(r, "orderId"));
		if (o == null || o.vipId != me.vipId || o.state != 2) throw new BizApi.Failure("1", "订单不存在或已结束");
		double lat = number(r, "latitude"), lng = number(r, "longitude");
		Park at = null;
		for (Park p : parksNear(lat, lng, RETURN_METRES)) {
			if (parkingBalance(p) > 0) {
				at = p;
				break;
			}
		}
		if (at == null) throw new BizApi.Failure("1", "请将车辆停到还车点后再还车");
		Car c = cars.get(o.carId);
		o.endTime = System.currentTimeMillis();
		o.endAddress = at.name;
		o.state = 1;
		if (at.id == o.fromParkId && o.endTime - o.fromTime <= CHANGE_CAR_MINUTES * 60000) {
			o.safeMoney = 0;
			o.money = 0;
		} else {
			o.money = price(c, o);
		}
		o.payState = o.money > 0 ? 0 : 1;
		c.parkId = at.id;
		c.lat = at.lat;
		c.lng = at.lng;
		c.locked = true;
		c.heldBy = 0;
		BackEnd.log("order " + o.orderNo + " ended at " + at.name + ": " + o.money + " fen owed");
		return orderJson(o);
	}

	private Object incomplete(Store.User u, BackEnd.Request r) throws BizApi.Failure {
		Store.User me = BizWallet.me(u, r);
		Reserve rv = reserveOf(me.vipId);
		Order o = runningOrderOf(me.vipId);
		return Json.obj("reserve", rv == null ? null : reserveJson(rv), "order", o == null ? null : orderJson(o));
	}

	// ---- long rent ----

	private Object loadLongRent(Store.User u, BackEnd.Request r) throws BizApi.Failure {
		Store.User me = BizWallet.me(u, r);
		LongRent lr = longRents.get(me.vipId);
		if (lr == null) return Json.obj("longRent", 0L, "vipId", me.vipId);
		Car c = cars.get(lr.carId);
		return Json.obj("carId", c.id, "longRent", 1L, "rentAbortDate", lr.rentAbortDate, "vipId", me.vipId,
				"latzh", String.valueOf(c.lat), "lngzh", String.valueOf(c.lng));
	}

	/** stub/longRent (userToken, optional carId, optional days = 30): a free car leaves its park as the user's long rent. */
	private Object giveLongRent(Store.User u, BackEnd.Request r) throws BizApi.Failure {
		Store.User me = BizWallet.me(u, r);
		if (longRents.containsKey(me.vipId)) throw new BizApi.Failure("1", "已有长租车辆");
		Car c = null;
		for (Car x : cars.values()) {
			if (x.parkId != 0 && x.heldBy == 0 && (r.param("carId") == null || x.id == id(r, "carId"))) {
				c = x;
				break;
			}
		}
		if (c == null) throw new BizApi.Failure("1", "没有可长租的车辆");
		LongRent lr = new LongRent();
		lr.carId = c.id;
		lr.vipId = me.vipId;
		lr.rentAbortDate = System.currentTimeMillis() + (r.param("days") == null ? 30 : id(r, "days")) * BizWallet.DAY;
		longRents.put(me.vipId, lr);
		c.heldBy = me.vipId;
		c.parkId = 0;
		return loadLongRent(me, r);
	}

	// ---- journeys ----

	private Object orderList(Store.User u, BackEnd.Request r) throws BizApi.Failure {
		Store.User me = BizWallet.me(u, r);
		List<Object> mine = new ArrayList<>();
		for (Order o : orders.values()) {
			if (o.vipId != me.vipId) continue;
			mine.add(0, Json.obj("id", o.id, "state", (long) o.state, "payState", (long) o.payState, "money", (long) o.money,
					"createTime", BizWallet.time(o.fromTime, "yyyy-MM-dd HH:mm"), "fromAddress", o.fromAddress, "endAddress", o.endAddress));
		}
		return BizWallet.page(mine, r);
	}

	private Object orderInfo(Store.User u, BackEnd.Request r) throws BizApi.Failure {
		Store.User me = BizWallet.me(u, r);
		Order o = orders.get(id(r, "orderId"));
		if (o == null || o.vipId != me.vipId) throw new BizApi.Failure("1", "订单不存在");
		Car c = cars.get(o.carId);
		return Json.obj("id", o.id, "orderNo", o.orderNo, "fromTime", BizWallet.time(o.fromTime, "yyyy-MM-dd HH:mm:ss"),
				"endTime", BizWallet.time(o.endTime, "yyyy-MM-dd HH:mm:ss"), "fromAddress", o.fromAddress, "endAddress", o.endAddress,
				"carName", c.brand, "plateNo", c.plateNo, "money", (long) o.money, "safe", o.safe ? 1L : 0L,
				"safeMoney", (long) o.safeMoney, "state", (long) o.state, "payState", (long) o.payState);
	}

	// ---- repairs ----

	private Object repairList(Store.User u, BackEnd.Request r) throws BizApi.Failure {
		BizWallet.me(u, r);
		List<Object> list = new ArrayList<>();
		for (Map.Entry<Long, String> t : repairTypes.entrySet()) list.add(Json.obj("id", t.getKey(), "name", t.getValue()));
		return list;
	}

	private Object repair(Store.User u, BackEnd.Request r) throws BizApi.Failure {
		Store.User me = BizWallet.me(u, r);
		Car c = cars.get(id(r, "carId"));
		if (c == null) throw new BizApi.Failure("1", "车辆不存在");
		String typeIds = r.params.getOrDefault("typeIds", "");
		for (String t : typeIds.split(",")) {
			if (!t.isEmpty() && !repairTypes.containsKey(t.trim().matches("\\d+") ? Long.valueOf(t.trim()) : -1L)) {
				throw new BizApi.Failure("1", "问题类型不存在");
			}
		}
		Map<String, Object> report = Json.obj("id", nextId++, "vipId", me.vipId, "carId", c.id, "address", BizWallet.need(r, "address"),
				"longitude", r.params.getOrDefault("longitude", ""), "latitude", r.params.getOrDefault("latitude", ""),
				"detail", r.params.getOrDefault("detail", ""), "typeIds", typeIds, "createTime", System.currentTimeMillis());
		repairs.add(report);
		BackEnd.log("repair report " + report.get("id") + " for car " + c.plateNo + ": " + typeIds + " " + report.get("detail"));
		return Json.obj("id", report.get("id"));
	}
}
