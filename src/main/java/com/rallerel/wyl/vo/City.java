/*
 * Holds a fixed table of regions, each row carrying an id, a parent id (pid) and a name, and
 * answers "which rows sit under this parent". The table is one JSON-style string that fastjson
 * parses into City objects once, when the class is initialized. getData then scans that shared
 * list and copies the references whose pid matches into a new list. The City instances are the
 * same on every call, so anything set on them, such as the selected flag, carries over to later
 * lookups. Instances are plain beans, which is what lets the parser fill them through the setters
 * named after the string's keys.
 */
package com.rallerel.wyl.vo;

import com.alibaba.fastjson.JSON;
import com.rallerel.common.util.TLog;

import java.util.ArrayList;

/**
 * Each object is one table row, while the static members hold the whole table and the lookup over
 * it. Fields id, name and pid come from the data through the setters, and isSelected has no key in
 * the data.
 */
public class City {

	/**
	 * Array of records written with single quotes instead of standard JSON double quotes, which
	 * fastjson's lenient parser accepts; the keys id, pid and name must keep matching the setter
	 * names below or the fields stay at their defaults. In the four-digit entries the pid is the
	 * id's leading two digits, e.g. id 1301 has pid 13, but six-digit ids such as 410881 carry pid
	 * 41 as an explicit field, so grouping depends only on pid and never on the id's digits.
	 * Record order here is the order getData returns rows in, and a malformed record makes class
	 * initialization fail.
	 */
	private static final String CITY_DATA = "[" +
			"{'id' : 1101,'pid' : 11,'name' : '北京'},"+
			"{'id' : 1201,'pid' : 12,'name' : '天津'},"+
			"{'id' : 1301,'pid' : 13,'name' : '石家庄市'},"+
			"{'id' : 1302,'pid' : 13,'name' : '唐山市'},"+
			"{'id' : 1303,'pid' : 13,'name' : '秦皇岛市'},"+
			"{'id' : 1304,'pid' : 13,'name' : '邯郸市'},"+
			"{'id' : 1305,'pid' : 13,'name' : '邢台市'},"+
			"{'id' : 1306,'pid' : 13,'name' : '保定市'},"+
			"{'id' : 1307,'pid' : 13,'name' : '张家口市'},"+
			"{'id' : 1308,'pid' : 13,'name' : '承德市'},"+
			"{'id' : 1309,'pid' : 13,'name' : '沧州市'},"+
			"{'id' : 1310,'pid' : 13,'name' : '廊坊市'},"+
			"{'id' : 1311,'pid' : 13,'name' : '衡水市'},"+
			"{'id' : 1401,'pid' : 14,'name' : '太原市'},"+
			"{'id' : 1402,'pid' : 14,'name' : '大同市'},"+
			"{'id' : 1403,'pid' : 14,'name' : '阳泉市'},"+
			"{'id' : 1404,'pid' : 14,'name' : '长治市'},"+
			"{'id' : 1405,'pid' : 14,'name' : '晋城市'},"+
			"{'id' : 1406,'pid' : 14,'name' : '朔州市'},"+
			"{'id' : 1407,'pid' : 14,'name' : '晋中市'},"+
			"{'id' : 1408,'pid' : 14,'name' : '运城市'},"+
			"{'id' : 1409,'pid' : 14,'name' : '忻州市'},"+
			"{'id' : 1410,'pid' : 14,'name' : '临汾市'},"+
			"{'id' : 1411,'pid' : 14,'name' : '吕梁市'},"+
			"{'id' : 1501,'pid' : 15,'name' : '呼和浩特市'},"+
			"{'id' : 1502,'pid' : 15,'name' : '包头市'},"+
			"{'id' : 1503,'pid' : 15,'name' : '乌海市'},"+
			"{'id' : 1504,'pid' : 15,'name' : '赤峰市'},"+
			"{'id' : 1505,'pid' : 15,'name' : '通辽市'},"+
			"{'id' : 1506,'pid' : 15,'name' : '鄂尔多斯市'},"+
			"{'id' : 1507,'pid' : 15,'name' : '呼伦贝尔市'},"+
			"{'id' : 1508,'pid' : 15,'name' : '巴彦淖尔市'},"+
			"{'id' : 1509,'pid' : 15,'name' : '乌兰察布市'},"+
			"{'id' : 1522,'pid' : 15,'name' : '兴安盟'},"+
			"{'id' : 1525,'pid' : 15,'name' : '锡林郭勒盟'},"+
			"{'id' : 1529,'pid' : 15,'name' : '阿拉善盟'},"+
			"{'id' : 2101,'pid' : 21,'name' : '沈阳市'},"+
			"{'id' : 2102,'pid' : 21,'name' : '大连市'},"+
			"{'id' : 2103,'pid' : 21,'name' : '鞍山市'},"+
			"{'id' : 2104,'pid' : 21,'name' : '抚顺市'},"+
			"{'id' : 2105,'pid' : 21,'name' : '本溪市'},"+
			"{'id' : 2106,'pid' : 21,'name' : '丹东市'},"+
			"{'id' : 2107,'pid' : 21,'name' : '锦州市'},"+
			"{'id' : 2108,'pid' : 21,'name' : '营口市'},"+
			"{'id' : 2109,'pid' : 21,'name' : '阜新市'},"+
			"{'id' : 2110,'pid' : 21,'name' : '辽阳市'},"+
			"{'id' : 2111,'pid' : 21,'name' : '盘锦市'},"+
			"{'id' : 2112,'pid' : 21,'name' : '铁岭市'},"+
			"{'id' : 2113,'pid' : 21,'name' : '朝阳市'},"+
			"{'id' : 2114,'pid' : 21,'name' : '葫芦岛市'},"+
			"{'id' : 2201,'pid' : 22,'name' : '长春市'},"+
			"{'id' : 2202,'pid' : 22,'name' : '吉林市'},"+
			"{'id' : 2203,'pid' : 22,'name' : '四平市'},"+
			"{'id' : 2204,'pid' : 22,'name' : '辽源市'},"+
			"{'id' : 2205,'pid' : 22,'name' : '通化市'},"+
			"{'id' : 2206,'pid' : 22,'name' : '白山市'},"+
			"{'id' : 2207,'pid' : 22,'name' : '松原市'},"+
			"{'id' : 2208,'pid' : 22,'name' : '白城市'},"+
			"{'id' : 2224,'pid' : 22,'name' : '延边朝鲜族自治州'},"+
			"{'id' : 2301,'pid' : 23,'name' : '哈尔滨市'},"+
			"{'id' : 2302,'pid' : 23,'name' : '齐齐哈尔市'},"+
			"{'id' : 2303,'pid' : 23,'name' : '鸡西市'},"+
			"{'id' : 2304,'pid' : 23,'name' : '鹤岗市'},"+
			"{'id' : 2305,'pid' : 23,'name' : '双鸭山市'},"+
			"{'id' : 2306,'pid' : 23,'name' : '大庆市'},"+
			"{'id' : 2307,'pid' : 23,'name' : '伊春市'},"+
			"{'id' : 2308,'pid' : 23,'name' : '佳木斯市'},"+
			"{'id' : 2309,'pid' : 23,'name' : '七台河市'},"+
			"{'id' : 2310,'pid' : 23,'name' : '牡丹江市'},"+
			"{'id' : 2311,'pid' : 23,'name' : '黑河市'},"+
			"{'id' : 2312,'pid' : 23,'name' : '绥化市'},"+
			"{'id' : 2327,'pid' : 23,'name' : '大兴安岭地区'},"+
			"{'id' : 3101,'pid' : 31,'name' : '上海'},"+
			"{'id' : 3201,'pid' : 32,'name' : '南京市'},"+
			"{'id' : 3202,'pid' : 32,'name' : '无锡市'},"+
			"{'id' : 3203,'pid' : 32,'name' : '徐州市'},"+
			"{'id' : 3204,'pid' : 32,'name' : '常州市'},"+
			"{'id' : 3205,'pid' : 32,'name' : '苏州市'},"+
			"{'id' : 3206,'pid' : 32,'name' : '南通市'},"+
			"{'id' : 3207,'pid' : 32,'name' : '连云港市'},"+
			"{'id' : 3208,'pid' : 32,'name' : '淮安市'},"+
			"{'id' : 3209,'pid' : 32,'name' : '盐城市'},"+
			"{'id' : 3210,'pid' : 32,'name' : '扬州市'},"+
			"{'id' : 3211,'pid' : 32,'name' : '镇江市'},"+
			"{'id' : 3212,'pid' : 32,'name' : '泰州市'},"+
			"{'id' : 3213,'pid' : 32,'name' : '宿迁市'},"+
			"{'id' : 3301,'pid' : 33,'name' : '杭州市'},"+
			"{'id' : 3302,'pid' : 33,'name' : '宁波市'},"+
			"{'id' : 3303,'pid' : 33,'name' : '温州市'},"+
			"{'id' : 3304,'pid' : 33,'name' : '嘉兴市'},"+
			"{'id' : 3305,'pid' : 33,'name' : '湖州市'},"+
			"{'id' : 3306,'pid' : 33,'name' : '绍兴市'},"+
			"{'id' : 3307,'pid' : 33,'name' : '金华市'},"+
			"{'id' : 3308,'pid' : 33,'name' : '衢州市'},"+
			"{'id' : 3309,'pid' : 33,'name' : '舟山市'},"+
			"{'id' : 3310,'pid' : 33,'name' : '台州市'},"+
			"{'id' : 3311,'pid' : 33,'name' : '丽水市'},"+
			"{'id' : 3401,'pid' : 34,'name' : '合肥市'},"+
			"{'id' : 3402,'pid' : 34,'name' : '芜湖市'},"+
			"{'id' : 3403,'pid' : 34,'name' : '蚌埠市'},"+
			"{'id' : 3404,'pid' : 34,'name' : '淮南市'},"+
			"{'id' : 3405,'pid' : 34,'name' : '马鞍山市'},"+
			"{'id' : 3406,'pid' : 34,'name' : '淮北市'},"+
			"{'id' : 3407,'pid' : 34,'name' : '铜陵市'},"+
			"{'id' : 3408,'pid' : 34,'name' : '安庆市'},"+
			"{'id' : 3410,'pid' : 34,'name' : '黄山市'},"+
			"{'id' : 3411,'pid' : 34,'name' : '滁州市'},"+
			"{'id' : 3412,'pid' : 34,'name' : '阜阳市'},"+
			"{'id' : 3413,'pid' : 34,'name' : '宿州市'},"+
			"{'id' : 3414,'pid' : 34,'name' : '巢湖市'},"+
			"{'id' : 3415,'pid' : 34,'name' : '六安市'},"+
			"{'id' : 3416,'pid' : 34,'name' : '亳州市'},"+
			"{'id' : 3417,'pid' : 34,'name' : '池州市'},"+
			"{'id' : 3418,'pid' : 34,'name' : '宣城市'},"+
			"{'id' : 3501,'pid' : 35,'name' : '福州市'},"+
			"{'id' : 3502,'pid' : 35,'name' : '厦门市'},"+
			"{'id' : 3503,'pid' : 35,'name' : '莆田市'},"+
			"{'id' : 3504,'pid' : 35,'name' : '三明市'},"+
			"{'id' : 3505,'pid' : 35,'name' : '泉州市'},"+
			"{'id' : 3506,'pid' : 35,'name' : '漳州市'},"+
			"{'id' : 3507,'pid' : 35,'name' : '南平市'},"+
			"{'id' : 3508,'pid' : 35,'name' : '龙岩市'},"+
			"{'id' : 3509,'pid' : 35,'name' : '宁德市'},"+
			"{'id' : 3601,'pid' : 36,'name' : '南昌市'},"+
			"{'id' : 3602,'pid' : 36,'name' : '景德镇市'},"+
			"{'id' : 3603,'pid' : 36,'name' : '萍乡市'},"+
			"{'id' : 3604,'pid' : 36,'name' : '九江市'},"+
			"{'id' : 3605,'pid' : 36,'name' : '新余市'},"+
			"{'id' : 3606,'pid' : 36,'name' : '鹰潭市'},"+
			"{'id' : 3607,'pid' : 36,'name' : '赣州市'},"+
			"{'id' : 3608,'pid' : 36,'name' : '吉安市'},"+
			"{'id' : 3609,'pid' : 36,'name' : '宜春市'},"+
			"{'id' : 3610,'pid' : 36,'name' : '抚州市'},"+
			"{'id' : 3611,'pid' : 36,'name' : '上饶市'},"+
			"{'id' : 3701,'pid' : 37,'name' : '济南市'},"+
			"{'id' : 3702,'pid' : 37,'name' : '青岛市'},"+
			"{'id' : 3703,'pid' : 37,'name' : '淄博市'},"+
			"{'id' : 3704,'pid' : 37,'name' : '枣庄市'},"+
			"{'id' : 3705,'pid' : 37,'name' : '东营市'},"+
			"{'id' : 3706,'pid' : 37,'name' : '烟台市'},"+
			"{'id' : 3707,'pid' : 37,'name' : '潍坊市'},"+
			"{'id' : 3708,'pid' : 37,'name' : '济宁市'},"+
			"{'id' : 3709,'pid' : 37,'name' : '泰安市'},"+
			"{'id' : 3710,'pid' : 37,'name' : '威海市'},"+
			"{'id' : 3711,'pid' : 37,'name' : '日照市'},"+
			"{'id' : 3712,'pid' : 37,'name' : '莱芜市'},"+
			"{'id' : 3713,'pid' : 37,'name' : '临沂市'},"+
			"{'id' : 3714,'pid' : 37,'name' : '德州市'},"+
			"{'id' : 3715,'pid' : 37,'name' : '聊城市'},"+
			"{'id' : 3716,'pid' : 37,'name' : '滨州市'},"+
			"{'id' : 3717,'pid' : 37,'name' : '菏泽市'},"+
			"{'id' : 4101,'pid' : 41,'name' : '郑州市'},"+
			"{'id' : 4102,'pid' : 41,'name' : '开封市'},"+
			"{'id' : 4103,'pid' : 41,'name' : '洛阳市'},"+
			"{'id' : 4104,'pid' : 41,'name' : '平顶山市'},"+
			"{'id' : 4105,'pid' : 41,'name' : '安阳市'},"+
			"{'id' : 4106,'pid' : 41,'name' : '鹤壁市'},"+
			"{'id' : 4107,'pid' : 41,'name' : '新乡市'},"+
			"{'id' : 4108,'pid' : 41,'name' : '焦作市'},"+
			"{'id' : 4109,'pid' : 41,'name' : '濮阳市'},"+
			"{'id' : 4110,'pid' : 41,'name' : '许昌市'},"+
			"{'id' : 4111,'pid' : 41,'name' : '漯河市'},"+
			"{'id' : 4112,'pid' : 41,'name' : '三门峡市'},"+
			"{'id' : 4113,'pid' : 41,'name' : '南阳市'},"+
			"{'id' : 4114,'pid' : 41,'name' : '商丘市'},"+
			"{'id' : 4115,'pid' : 41,'name' : '信阳市'},"+
			"{'id' : 4116,'pid' : 41,'name' : '周口市'},"+
			"{'id' : 4117,'pid' : 41,'name' : '驻马店市'},"+
			"{'id' : 4201,'pid' : 42,'name' : '武汉市'},"+
			"{'id' : 4202,'pid' : 42,'name' : '黄石市'},"+
			"{'id' : 4203,'pid' : 42,'name' : '十堰市'},"+
			"{'id' : 4205,'pid' : 42,'name' : '宜昌市'},"+
			"{'id' : 4206,'pid' : 42,'name' : '襄樊市'},"+
			"{'id' : 4207,'pid' : 42,'name' : '鄂州市'},"+
			"{'id' : 4208,'pid' : 42,'name' : '荆门市'},"+
			"{'id' : 4209,'pid' : 42,'name' : '孝感市'},"+
			"{'id' : 4210,'pid' : 42,'name' : '荆州市'},"+
			"{'id' : 4211,'pid' : 42,'name' : '黄冈市'},"+
			"{'id' : 4212,'pid' : 42,'name' : '咸宁市'},"+
			"{'id' : 4213,'pid' : 42,'name' : '随州市'},"+
			"{'id' : 4228,'pid' : 42,'name' : '恩施土家族苗族自治州'},"+
			"{'id' : 4301,'pid' : 43,'name' : '长沙市'},"+
			"{'id' : 4302,'pid' : 43,'name' : '株洲市'},"+
			"{'id' : 4303,'pid' : 43,'name' : '湘潭市'},"+
			"{'id' : 4304,'pid' : 43,'name' : '衡阳市'},"+
			"{'id' : 4305,'pid' : 43,'name' : '邵阳市'},"+
			"{'id' : 4306,'pid' : 43,'name' : '岳阳市'},"+
			"{'id' : 4307,'pid' : 43,'name' : '常德市'},"+
			"{'id' : 4308,'pid' : 43,'name' : '张家界市'},"+
			"{'id' : 4309,'pid' : 43,'name' : '益阳市'},"+
			"{'id' : 4310,'pid' : 43,'name' : '郴州市'},"+
			"{'id' : 4311,'pid' : 43,'name' : '永州市'},"+
			"{'id' : 4312,'pid' : 43,'name' : '怀化市'},"+
			"{'id' : 4313,'pid' : 43,'name' : '娄底市'},"+
			"{'id' : 4331,'pid' : 43,'name' : '吉首市'},"+
			"{'id' : 4401,'pid' : 44,'name' : '广州市'},"+
			"{'id' : 4402,'pid' : 44,'name' : '韶关市'},"+
			"{'id' : 4403,'pid' : 44,'name' : '深圳市'},"+
			"{'id' : 4404,'pid' : 44,'name' : '珠海市'},"+
			"{'id' : 4405,'pid' : 44,'name' : '汕头市'},"+
			"{'id' : 4406,'pid' : 44,'name' : '佛山市'},"+
			"{'id' : 4407,'pid' : 44,'name' : '江门市'},"+
			"{'id' : 4408,'pid' : 44,'name' : '湛江市'},"+
			"{'id' : 4409,'pid' : 44,'name' : '茂名市'},"+
			"{'id' : 4412,'pid' : 44,'name' : '肇庆市'},"+
			"{'id' : 4413,'pid' : 44,'name' : '惠州市'},"+
			"{'id' : 4414,'pid' : 44,'name' : '梅州市'},"+
			"{'id' : 4415,'pid' : 44,'name' : '汕尾市'},"+
			"{'id' : 4416,'pid' : 44,'name' : '河源市'},"+
			"{'id' : 4417,'pid' : 44,'name' : '阳江市'},"+
			"{'id' : 4418,'pid' : 44,'name' : '清远市'},"+
			"{'id' : 4419,'pid' : 44,'name' : '东莞市'},"+
			"{'id' : 4420,'pid' : 44,'name' : '中山市'},"+
			"{'id' : 4451,'pid' : 44,'name' : '潮州市'},"+
			"{'id' : 4452,'pid' : 44,'name' : '揭阳市'},"+
			"{'id' : 4453,'pid' : 44,'name' : '云浮市'},"+
			"{'id' : 4501,'pid' : 45,'name' : '南宁市'},"+
			"{'id' : 4502,'pid' : 45,'name' : '柳州市'},"+
			"{'id' : 4503,'pid' : 45,'name' : '桂林市'},"+
			"{'id' : 4504,'pid' : 45,'name' : '梧州市'},"+
			"{'id' : 4505,'pid' : 45,'name' : '北海市'},"+
			"{'id' : 4506,'pid' : 45,'name' : '防城港市'},"+
			"{'id' : 4507,'pid' : 45,'name' : '钦州市'},"+
			"{'id' : 4508,'pid' : 45,'name' : '贵港市'},"+
			"{'id' : 4509,'pid' : 45,'name' : '玉林市'},"+
			"{'id' : 4510,'pid' : 45,'name' : '百色市'},"+
			"{'id' : 4511,'pid' : 45,'name' : '贺州市'},"+
			"{'id' : 4512,'pid' : 45,'name' : '河池市'},"+
			"{'id' : 4513,'pid' : 45,'name' : '来宾市'},"+
			"{'id' : 4514,'pid' : 45,'name' : '崇左市'},"+
			"{'id' : 4601,'pid' : 46,'name' : '海口市'},"+
			"{'id' : 4602,'pid' : 46,'name' : '三亚市'},"+
			"{'id' : 5001,'pid' : 50,'name' : '重庆'},"+
			"{'id' : 5101,'pid' : 51,'name' : '成都市'},"+
			"{'id' : 5103,'pid' : 51,'name' : '自贡市'},"+
			"{'id' : 5104,'pid' : 51,'name' : '攀枝花市'},"+
			"{'id' : 5105,'pid' : 51,'name' : '泸州市'},"+
			"{'id' : 5106,'pid' : 51,'name' : '德阳市'},"+
			"{'id' : 5107,'pid' : 51,'name' : '绵阳市'},"+
			"{'id' : 5108,'pid' : 51,'name' : '广元市'},"+
			"{'id' : 5109,'pid' : 51,'name' : '遂宁市'},"+
			"{'id' : 5110,'pid' : 51,'name' : '内江市'},"+
			"{'id' : 5111,'pid' : 51,'name' : '乐山市'},"+
			"{'id' : 5113,'pid' : 51,'name' : '南充市'},"+
			"{'id' : 5114,'pid' : 51,'name' : '眉山市'},"+
			"{'id' : 5115,'pid' : 51,'name' : '宜宾市'},"+
			"{'id' : 5116,'pid' : 51,'name' : '广安市'},"+
			"{'id' : 5117,'pid' : 51,'name' : '达州市'},"+
			"{'id' : 5118,'pid' : 51,'name' : '雅安市'},"+
			"{'id' : 5119,'pid' : 51,'name' : '巴中市'},"+
			"{'id' : 5120,'pid' : 51,'name' : '资阳市'},"+
			"{'id' : 5132,'pid' : 51,'name' : '阿坝藏族羌族自治州'},"+
			"{'id' : 5133,'pid' : 51,'name' : '甘孜藏族自治州'},"+
			"{'id' : 5134,'pid' : 51,'name' : '凉山彝族自治州'},"+
			"{'id' : 5201,'pid' : 52,'name' : '贵阳市'},"+
			"{'id' : 5202,'pid' : 52,'name' : '六盘水市'},"+
			"{'id' : 5203,'pid' : 52,'name' : '遵义市'},"+
			"{'id' : 5204,'pid' : 52,'name' : '安顺市'},"+
			"{'id' : 5222,'pid' : 52,'name' : '铜仁地区'},"+
			"{'id' : 5223,'pid' : 52,'name' : '黔西南布依族苗族自治州'},"+
			"{'id' : 5224,'pid' : 52,'name' : '毕节地区'},"+
			"{'id' : 5226,'pid' : 52,'name' : '黔东南苗族侗族自治州'},"+
			"{'id' : 5227,'pid' : 52,'name' : '黔南布依族苗族自治州'},"+
			"{'id' : 5301,'pid' : 53,'name' : '昆明市'},"+
			"{'id' : 5303,'pid' : 53,'name' : '曲靖市'},"+
			"{'id' : 5304,'pid' : 53,'name' : '玉溪市'},"+
			"{'id' : 5305,'pid' : 53,'name' : '保山市'},"+
			"{'id' : 5306,'pid' : 53,'name' : '昭通市'},"+
			"{'id' : 5307,'pid' : 53,'name' : '丽江市'},"+
			"{'id' : 5308,'pid' : 53,'name' : '思茅市'},"+
			"{'id' : 5309,'pid' : 53,'name' : '临沧市'},"+
			"{'id' : 5323,'pid' : 53,'name' : '楚雄彝族自治州'},"+
			"{'id' : 5325,'pid' : 53,'name' : '红河哈尼族彝族自治州'},"+
			"{'id' : 5326,'pid' : 53,'name' : '文山壮族苗族自治州'},"+
			"{'id' : 5328,'pid' : 53,'name' : '西双版纳傣族自治州'},"+
			"{'id' : 5329,'pid' : 53,'name' : '大理白族自治州'},"+
			"{'id' : 5331,'pid' : 53,'name' : '德宏傣族景颇族自治州'},"+
			"{'id' : 5333,'pid' : 53,'name' : '怒江傈僳族自治州'},"+
			"{'id' : 5334,'pid' : 53,'name' : '迪庆藏族自治州'},"+
			"{'id' : 5401,'pid' : 54,'name' : '拉萨市'},"+
			"{'id' : 5421,'pid' : 54,'name' : '昌都地区'},"+
			"{'id' : 5422,'pid' : 54,'name' : '山南地区'},"+
			"{'id' : 5423,'pid' : 54,'name' : '日喀则地区'},"+
			"{'id' : 5424,'pid' : 54,'name' : '那曲地区'},"+
			"{'id' : 5425,'pid' : 54,'name' : '阿里地区'},"+
			"{'id' : 5426,'pid' : 54,'name' : '林芝地区'},"+
			"{'id' : 6101,'pid' : 61,'name' : '西安市'},"+
			"{'id' : 6102,'pid' : 61,'name' : '铜川市'},"+
			"{'id' : 6103,'pid' : 61,'name' : '宝鸡市'},"+
			"{'id' : 6104,'pid' : 61,'name' : '咸阳市'},"+
			"{'id' : 6105,'pid' : 61,'name' : '渭南市'},"+
			"{'id' : 6106,'pid' : 61,'name' : '延安市'},"+
			"{'id' : 6107,'pid' : 61,'name' : '汉中市'},"+
			"{'id' : 6108,'pid' : 61,'name' : '榆林市'},"+
			"{'id' : 6109,'pid' : 61,'name' : '安康市'},"+
			"{'id' : 6110,'pid' : 61,'name' : '商洛市'},"+
			"{'id' : 6201,'pid' : 62,'name' : '兰州市'},"+
			"{'id' : 6202,'pid' : 62,'name' : '嘉峪关市'},"+
			"{'id' : 6203,'pid' : 62,'name' : '金昌市'},"+
			"{'id' : 6204,'pid' : 62,'name' : '白银市'},"+
			"{'id' : 6205,'pid' : 62,'name' : '天水市'},"+
			"{'id' : 6206,'pid' : 62,'name' : '武威市'},"+
			"{'id' : 6207,'pid' : 62,'name' : '张掖市'},"+
			"{'id' : 6208,'pid' : 62,'name' : '平凉市'},"+
			"{'id' : 6209,'pid' : 62,'name' : '酒泉市'},"+
			"{'id' : 6210,'pid' : 62,'name' : '庆阳市'},"+
			"{'id' : 6211,'pid' : 62,'name' : '定西市'},"+
			"{'id' : 6212,'pid' : 62,'name' : '陇南市'},"+
			"{'id' : 6229,'pid' : 62,'name' : '临夏回族自治州'},"+
			"{'id' : 6230,'pid' : 62,'name' : '甘南藏族自治州'},"+
			"{'id' : 6301,'pid' : 63,'name' : '西宁市'},"+
			"{'id' : 6321,'pid' : 63,'name' : '海东地区'},"+
			"{'id' : 6322,'pid' : 63,'name' : '海北藏族自治州'},"+
			"{'id' : 6323,'pid' : 63,'name' : '黄南藏族自治州'},"+
			"{'id' : 6325,'pid' : 63,'name' : '海南藏族自治州'},"+
			"{'id' : 6326,'pid' : 63,'name' : '果洛藏族自治州'},"+
			"{'id' : 6327,'pid' : 63,'name' : '玉树藏族自治州'},"+
			"{'id' : 6328,'pid' : 63,'name' : '海西蒙古族藏族自治州'},"+
			"{'id' : 6401,'pid' : 64,'name' : '银川市'},"+
			"{'id' : 6402,'pid' : 64,'name' : '石嘴山市'},"+
			"{'id' : 6403,'pid' : 64,'name' : '吴忠市'},"+
			"{'id' : 6404,'pid' : 64,'name' : '固原市'},"+
			"{'id' : 6405,'pid' : 64,'name' : '中卫市'},"+
			"{'id' : 6501,'pid' : 65,'name' : '乌鲁木齐市'},"+
			"{'id' : 6502,'pid' : 65,'name' : '克拉玛依市'},"+
			"{'id' : 6521,'pid' : 65,'name' : '吐鲁番地区'},"+
			"{'id' : 6522,'pid' : 65,'name' : '哈密地区'},"+
			"{'id' : 6523,'pid' : 65,'name' : '昌吉回族自治州'},"+
			"{'id' : 6527,'pid' : 65,'name' : '博尔塔拉蒙古自治州'},"+
			"{'id' : 6528,'pid' : 65,'name' : '巴音郭楞蒙古自治州'},"+
			"{'id' : 6529,'pid' : 65,'name' : '阿克苏地区'},"+
			"{'id' : 6530,'pid' : 65,'name' : '克孜勒苏柯尔克孜自治州'},"+
			"{'id' : 6531,'pid' : 65,'name' : '喀什地区'},"+
			"{'id' : 6532,'pid' : 65,'name' : '和田地区'},"+
			"{'id' : 6540,'pid' : 65,'name' : '伊犁哈萨克自治州'},"+
			"{'id' : 6542,'pid' : 65,'name' : '塔城地区'},"+
			"{'id' : 6543,'pid' : 65,'name' : '阿勒泰地区'},"+
			"{'id' : 410881,'pid' : 41,'name' : '济源市'},"+
			"{'id' : 429004,'pid' : 42,'name' : '仙桃市'},"+
			"{'id' : 429005,'pid' : 42,'name' : '潜江市'},"+
			"{'id' : 429006,'pid' : 42,'name' : '天门市'},"+
			"{'id' : 429021,'pid' : 42,'name' : '神农架林区'},"+
			"{'id' : 469001,'pid' : 46,'name' : '五指山市'},"+
			"{'id' : 469002,'pid' : 46,'name' : '琼海市'},"+
			"{'id' : 469003,'pid' : 46,'name' : '儋州市'},"+
			"{'id' : 469005,'pid' : 46,'name' : '文昌市'},"+
			"{'id' : 469006,'pid' : 46,'name' : '万宁市'},"+
			"{'id' : 469007,'pid' : 46,'name' : '东方市'},"+
			"{'id' : 469025,'pid' : 46,'name' : '定安县'},"+
			"{'id' : 469026,'pid' : 46,'name' : '屯昌县'},"+
			"{'id' : 469027,'pid' : 46,'name' : '澄迈县'},"+
			"{'id' : 469028,'pid' : 46,'name' : '临高县'},"+
			"{'id' : 469030,'pid' : 46,'name' : '白沙黎族自治县'},"+
			"{'id' : 469031,'pid' : 46,'name' : '昌江黎族自治县'},"+
			"{'id' : 469033,'pid' : 46,'name' : '乐东黎族自治县'},"+
			"{'id' : 469034,'pid' : 46,'name' : '陵水黎族自治县'},"+
			"{'id' : 469035,'pid' : 46,'name' : '保亭黎族苗族自治县'},"+
			"{'id' : 469036,'pid' : 46,'name' : '琼中黎族苗族自治县'},"+
			"{'id' : 659001,'pid' : 65,'name' : '石河子市'},"+
			"{'id' : 659002,'pid' : 65,'name' : '阿拉尔市'},"+
			"{'id' : 659003,'pid' : 65,'name' : '图木舒克市'},"+
			"{'id' : 659004,'pid' : 65,'name' : '五家渠市'},"+
			"{'id' : 7101,'pid' : 71,'name' : '香港'},"+
			"{'id' : 7201,'pid' : 72,'name' : '澳门'},"+
			"{'id' : 7301,'pid' : 73,'name' : '台湾'}"+
			"]";

	/**
	 * Region code from the id key; nothing in this class looks rows up by it, since getData
	 * matches on pid and toString only prints it.
	 */
	private int id;
	private String name;
	/**
	 * Parent code from the pid key; getData compares it with ==, so only exact numeric matches
	 * count.
	 */
	private int pid;
	/**
	 * No record in CITY_DATA sets this, so every parsed row starts false. Because getData returns
	 * the shared instances, a flag set on one result is still set the next time that row is
	 * returned.
	 */
	private boolean isSelected;
	
	/**
	 * Log tag passed to TLog.d for the per-row lines getData writes.
	 */
	private static final String TAG = "City";

	public boolean isSelected() {
		return isSelected;
	}
	/**
	 * When called on a row obtained from getData, this changes the single instance held in the
	 * static table, not a copy.
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	public int getId() {
		return id;
	}
	/**
	 * Invoked by fastjson for the id key while CITY_DATA is parsed; calling it later on a returned
	 * row changes that row for every later lookup.
	 */
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	/**
	 * Invoked by fastjson for the name key during parsing; like the other setters, a later call
	 * alters the shared row seen by every caller.
	 */
	public void setName(String name) {
		this.name = name;
	}
	public int getPid() {
		return pid;
	}
	/**
	 * Invoked by fastjson for the pid key. Changing pid on a returned row moves it under a
	 * different parent in all later getData results, because getData filters on this field.
	 */
	public void setPid(int pid) {
		this.pid = pid;
	}
	
	// 根据上级Id获得所辖区域列表
	public static ArrayList<City> getData(int pid){
		// A fresh list is built on each call, so callers may add, remove or reorder its items
		// without touching the master table, though the City objects inside it are shared.
		ArrayList<City> dataList = new ArrayList<City>();
		// Linear scan over every row in table order, so a call costs one full pass whatever the
		// pid. Results keep CITY_DATA order: getData(41) lists 4101 through 4117 and then 410881,
		// which appears much later in the string.
		for(int i = 0 ; i < dataCityList.size(); i++){
			City city = dataCityList.get(i);
			// Logs every row scanned, matching or not, so each call writes one debug line per
			// table row through toString.
			TLog.d(TAG, ""+city.toString());
			// Match on parent only. getData(13) collects the eleven rows 1301 to 1311, and
			// getData(11) returns the single row 1101. A pid that no row uses, such as 0 or a
			// row's own four-digit id like 1301, gives an empty list.
			if(city.getPid() == pid)
				dataList.add(city);
		}
		// Never null; an empty list means no row has that pid.
		return dataList;
	}
	
	@Override
	public String toString() {
		// Omits isSelected, so two rows that differ only in selection print the same; this is the
		// text getData logs for each row.
		return "City [id=" + id + ", name=" + name + ", pid=" + pid + "]";
	}

	/**
	 * Built once during class initialization from CITY_DATA. CITY_DATA and TAG are compile-time
	 * constants, so their values are ready even though this initializer comes last. The cast
	 * requires parseArray to return an ArrayList. If parsing throws, the class fails to initialize
	 * and every later use of City fails with it. After this point nothing in the class adds to or
	 * removes from the list, and getData only reads it.
	 */
	private static final ArrayList<City> dataCityList = (ArrayList<City>) JSON.parseArray(CITY_DATA, City.class);

}
