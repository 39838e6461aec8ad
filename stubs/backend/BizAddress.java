import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Regions and common addresses of the business API: /findCity (CityActivirty walks province →
 * city → county by the parent's id; ChoiceAddressActivity and SetCommonAddressActivity take the top
 * level) and the user's home and company (UserCommonAddressActivirty, SetCommonAddressActivity,
 * ChoiceAddressActivity).
 */
final class BizAddress {

	/** "省:市(区县,…);市(…)" for each province. */
	private static final String[] REGIONS = {
			"北京市:北京市(东城区,西城区,朝阳区,海淀区)",
			"天津市:天津市(和平区,河西区,南开区)",
			"河北省:石家庄市(长安区,桥西区,新华区);唐山市(路南区,路北区)",
			"山西省:太原市(小店区,迎泽区,杏花岭区)",
			"内蒙古自治区:呼和浩特市(新城区,回民区,赛罕区)",
			"辽宁省:沈阳市(和平区,沈河区,皇姑区);大连市(中山区,西岗区,沙河口区)",
			"吉林省:长春市(南关区,朝阳区,绿园区)",
			"黑龙江省:哈尔滨市(道里区,南岗区,道外区)",
			"上海市:上海市(黄浦区,徐汇区,静安区,浦东新区)",
			"江苏省:南京市(玄武区,秦淮区,鼓楼区);苏州市(姑苏区,吴中区,相城区)",
			"浙江省:杭州市(上城区,拱墅区,西湖区);宁波市(海曙区,江北区,鄞州区)",
			"安徽省:合肥市(瑶海区,庐阳区,蜀山区)",
			"福建省:福州市(鼓楼区,台江区,仓山区);厦门市(思明区,湖里区,集美区)",
			"江西省:南昌市(东湖区,西湖区,青山湖区)",
			"山东省:济南市(历下区,市中区,槐荫区);青岛市(市南区,市北区,崂山区)",
			"河南省:郑州市(中原区,二七区,金水区)",
			"湖北省:武汉市(江岸区,江汉区,武昌区)",
			"湖南省:长沙市(芙蓉区,天心区,岳麓区)",
			"广东省:广州市(越秀区,海珠区,天河区,白云区);深圳市(罗湖区,福田区,南山区,宝安区);佛山市(禅城区,南海区,顺德区)",
			"广西壮族自治区:南宁市(兴宁区,青秀区,江南区)",
			"海南省:海口市(秀英区,龙华区,美兰区)",
			"重庆市:重庆市(渝中区,江北区,沙坪坝区)",
			"四川省:成都市(锦江区,青羊区,武侯区)",
			"贵州省:贵阳市(南明区,云岩区,观山湖区)",
			"云南省:昆明市(五华区,盘龙区,官渡区)",
			"西藏自治区:拉萨市(城关区,堆龙德庆区)",
			"陕西省:西安市(新城区,碑林区,雁塔区)",
			"甘肃省:兰州市(城关区,七里河区,安宁区)",
			"青海省:西宁市(城东区,城中区,城西区)",
			"宁夏回族自治区:银川市(兴庆区,西夏区,金凤区)",
			"新疆维吾尔自治区:乌鲁木齐市(天山区,沙依巴克区,水磨沟区)",
	};

	/** parent id (0 = top) → its regions {id, name} */
	static final Map<Long, List<Object>> CHILDREN = new HashMap<>();
	/** region id → name */
	static final Map<Long, String> NAMES = new HashMap<>();
	/** vipId → "home"/"company" → {name, longitude, latitude} */
	static final Map<Long, Map<String, Object>> COMMON = new HashMap<>();

	private static long add(long parent, String name, long id) {
		CHILDREN.computeIfAbsent(parent, k -> new ArrayList<>()).add(Json.obj("id", id, "name", name));
		NAMES.put(id, name);
		return id;
	}

	static {
		long id = 1;
		for (String p : REGIONS) {
			long province = add(0, p.substring(0, p.indexOf(':')), id++);
			for (String c : p.substring(p.indexOf(':') + 1).split(";")) {
				long city = add(province, c.substring(0, c.indexOf('(')), id++);
				for (String county : c.substring(c.indexOf('(') + 1, c.length() - 1).split(",")) add(city, county, id++);
			}
		}
	}

	private static Object save(Store.User u, BackEnd.Request r, String kind) throws BizApi.Failure {
		BizWallet.me(u, r);
		String name = BizWallet.need(r, "name");
		double lng, lat;
		try {
			lng = Double.parseDouble(BizWallet.need(r, "longitude"));
			lat = Double.parseDouble(BizWallet.need(r, "latitude"));
		} catch (NumberFormatException e) {
			throw new BizApi.Failure("1", "位置不正确");
		}
		if (Math.abs(lng) > 180 || Math.abs(lat) > 90) throw new BizApi.Failure("1", "位置不正确");
		Map<String, Object> a = Json.obj("name", name, "longitude", String.valueOf(lng), "latitude", String.valueOf(lat));
		COMMON.computeIfAbsent(u.vipId, k -> new LinkedHashMap<>()).put(kind, a);
		return a;
	}

	static void register(Map<String, BizApi.Endpoint> e) {
		e.put("findCity", (u, r) -> {
			long parent = BizWallet.num(r, "id", 0);
			if (parent != 0 && !NAMES.containsKey(parent)) throw new BizApi.Failure("1", "地区不存在");
			return CHILDREN.getOrDefault(parent, new ArrayList<>());
		});
		e.put("user/address/findCommonAddress", (u, r) -> COMMON.getOrDefault(BizWallet.me(u, r).vipId, new LinkedHashMap<>()));
		e.put("user/address/home", (u, r) -> save(u, r, "home"));
		e.put("user/address/company", (u, r) -> save(u, r, "company"));
	}
}
