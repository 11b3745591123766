-- Builds the two country databases the contacts providers copy from the assets.
-- Run from the repository root:
--   rm -f src/main/assets/db/gbclient_country.db src/main/assets/ccodes.db3
--   sqlite3 src/main/assets/db/gbclient_country.db < tools/country.sql
-- Countries, calling codes, ISO/IOC/UN codes, names, capitals, time zones, international
-- prefixes and number lengths are public facts. The band (landline) and hpband (mobile) rates
-- are placeholders, not tariffs: the server's band info replaces them. Rows are a short list.

CREATE TEMP TABLE facts (iso2, iso3, number, ioc, un, name, name_ko, initial_ko, capital, capital_ko,
    tz, prefix, area_code, cipher, min, max, tt, favorite);
INSERT INTO facts VALUES
('KR','KOR','82','KOR','410','Republic of Korea','대한민국','ㄷㅎㅁㄱ','Seoul','서울','GMT+09:00','00700,001,002,005,006,008','02,031,032,033,041,042,043,044,051,052,053,054,055,061,062,063,064,010,011,016,017,018,019,070',2,10,12,0,0),
('US','USA','1','USA','840','United States','미국','ㅁㄱ','Washington, D.C.','워싱턴 D.C.','GMT-05:00','011','',3,11,11,1,1),
('JP','JPN','81','JPN','392','Japan','일본','ㅇㅂ','Tokyo','도쿄','GMT+09:00','010','090,080,070,050,03,06',0,11,12,0,3),
('CN','CHN','86','CHN','156','China','중국','ㅈㄱ','Beijing','베이징','GMT+08:00','00','',3,12,13,1,2),
('VN','VNM','84','VIE','704','Viet Nam','베트남','ㅂㅌㄴ','Hanoi','하노이','GMT+07:00','00','',0,11,12,1,0),
('ID','IDN','62','INA','360','Indonesia','인도네시아','ㅇㄷㄴㅅㅇ','Jakarta','자카르타','GMT+07:00','001,007,008,009','',0,10,14,1,0),
('PH','PHL','63','PHI','608','Philippines','필리핀','ㅍㄹㅍ','Manila','마닐라','GMT+08:00','00','',0,10,12,1,0),
('TH','THA','66','THA','764','Thailand','태국','ㅌㄱ','Bangkok','방콕','GMT+07:00','001','',0,10,11,1,0),
('MY','MYS','60','MAS','458','Malaysia','말레이시아','ㅁㄹㅇㅅㅇ','Kuala Lumpur','쿠알라룸푸르','GMT+08:00','00','',0,10,12,0,0),
('SG','SGP','65','SGP','702','Singapore','싱가포르','ㅅㄱㅍㄹ','Singapore','싱가포르','GMT+08:00','001,002','',0,10,10,0,0),
('KH','KHM','855','CAM','116','Cambodia','캄보디아','ㅋㅂㄷㅇ','Phnom Penh','프놈펜','GMT+07:00','001','',0,11,12,0,0),
('MM','MMR','95','MYA','104','Myanmar','미얀마','ㅁㅇㅁ','Naypyidaw','네피도','GMT+06:30','00','',0,9,12,0,0),
('LA','LAO','856','LAO','418','Laos','라오스','ㄹㅇㅅ','Vientiane','비엔티안','GMT+07:00','00','',0,11,13,0,0),
('MN','MNG','976','MGL','496','Mongolia','몽골','ㅁㄱ','Ulaanbaatar','울란바토르','GMT+08:00','001','',0,11,11,0,0),
('IN','IND','91','IND','356','India','인도','ㅇㄷ','New Delhi','뉴델리','GMT+05:30','00','',0,12,12,0,0),
('PK','PAK','92','PAK','586','Pakistan','파키스탄','ㅍㅋㅅㅌ','Islamabad','이슬라마바드','GMT+05:00','00','',0,11,12,1,0),
('BD','BGD','880','BAN','050','Bangladesh','방글라데시','ㅂㄱㄹㄷㅅ','Dhaka','다카','GMT+06:00','00','',0,11,13,1,0),
('LK','LKA','94','SRI','144','Sri Lanka','스리랑카','ㅅㄹㄹㅋ','Sri Jayawardenepura Kotte','스리자야와르데네푸라코테','GMT+05:30','00','',0,11,11,1,0),
('NP','NPL','977','NEP','524','Nepal','네팔','ㄴㅍ','Kathmandu','카트만두','GMT+05:45','00','',0,11,13,1,0),
('UZ','UZB','998','UZB','860','Uzbekistan','우즈베키스탄','ㅇㅈㅂㅋㅅㅌ','Tashkent','타슈켄트','GMT+05:00','00','',0,12,12,0,0),
('RU','RUS','7','RUS','643','Russia','러시아','ㄹㅅㅇ','Moscow','모스크바','GMT+03:00','810','',3,11,11,0,0),
('HK','HKG','852','HKG','344','Hong Kong','홍콩','ㅎㅋ','Hong Kong','홍콩','GMT+08:00','001','',0,11,11,0,0),
('TW','TWN','886','TPE','158','Taiwan','대만','ㄷㅁ','Taipei','타이베이','GMT+08:00','002','',0,11,12,0,0),
('GB','GBR','44','GBR','826','United Kingdom','영국','ㅇㄱ','London','런던','GMT+00:00','00','',0,11,12,0,0),
('DE','DEU','49','GER','276','Germany','독일','ㄷㅇ','Berlin','베를린','GMT+01:00','00','',0,8,15,0,0),
('FR','FRA','33','FRA','250','France','프랑스','ㅍㄹㅅ','Paris','파리','GMT+01:00','00','',0,11,11,0,0),
('IT','ITA','39','ITA','380','Italy','이탈리아','ㅇㅌㄹㅇ','Rome','로마','GMT+01:00','00','',0,8,13,0,0),
('ES','ESP','34','ESP','724','Spain','스페인','ㅅㅍㅇ','Madrid','마드리드','GMT+01:00','00','',0,11,11,0,0),
('AU','AUS','61','AUS','036','Australia','호주','ㅎㅈ','Canberra','캔버라','GMT+10:00','0011','',0,11,11,0,0),
('NZ','NZL','64','NZL','554','New Zealand','뉴질랜드','ㄴㅈㄹㄷ','Wellington','웰링턴','GMT+12:00','00','',0,10,12,0,0),
('BR','BRA','55','BRA','076','Brazil','브라질','ㅂㄹㅈ','Brasília','브라질리아','GMT-03:00','0014,0015,0021,0031,0041','',0,12,13,0,0),
('MX','MEX','52','MEX','484','Mexico','멕시코','ㅁㅅㅋ','Mexico City','멕시코시티','GMT-06:00','00','',0,12,12,0,0),
('AE','ARE','971','UAE','784','United Arab Emirates','아랍에미리트','ㅇㄹㅇㅁㄹㅌ','Abu Dhabi','아부다비','GMT+04:00','00','',0,11,12,0,0),
('SA','SAU','966','KSA','682','Saudi Arabia','사우디아라비아','ㅅㅇㄷㅇㄹㅂㅇ','Riyadh','리야드','GMT+03:00','00','',0,11,12,0,0);

-- GBContactsCountryProvider's tables (same DDL; the provider adds its views on start).
CREATE TABLE table_country(_id integer primary key autoincrement, number text,prefix text,area_code text,code text,
    favorite integer default 0,tt_available integer default 0,cipher integer default 0,min integer default 0,max integer default 0);
CREATE TABLE table_carrier_info(_id integer primary key autoincrement, code text,mcc text,mnc text);
CREATE TABLE table_etc_invo(_id integer primary key autoincrement, catg text, value text );
CREATE TABLE table_band_info_kr(_id integer primary key autoincrement, code text,name text,band text,hpband text,capital text,initial text);
CREATE TABLE table_band_info_un(_id integer primary key autoincrement, code text,name text,band text,hpband text,capital text,initial text);
CREATE TABLE table_band_info_jp(_id integer primary key autoincrement, code text,name text,band text,hpband text,capital text,initial text);
CREATE TABLE table_band_info_cn(_id integer primary key autoincrement, code text,name text,band text,hpband text,capital text,initial text);
CREATE TABLE table_band_info_vt(_id integer primary key autoincrement, code text,name text,band text,hpband text,capital text,initial text);
CREATE TABLE table_band_info_id(_id integer primary key autoincrement, code text,name text,band text,hpband text,capital text,initial text);
CREATE TABLE table_holiday_kr(_id integer primary key autoincrement, id integer,country text,holyear integer,holmon integer,
    holday integer,holname text,holdesc text);
CREATE TABLE table_holiday_un(_id integer primary key autoincrement, id integer,country text,holyear integer,holmon integer,
    holday integer,holname text,holdesc text);
CREATE TABLE table_holiday_jp(_id integer primary key autoincrement, id integer,country text,holyear integer,holmon integer,
    holday integer,holname text,holdesc text);
CREATE TABLE table_holiday_cn(_id integer primary key autoincrement, id integer,country text,holyear integer,holmon integer,
    holday integer,holname text,holdesc text);
CREATE TABLE table_holiday_vt(_id integer primary key autoincrement, id integer,country text,holyear integer,holmon integer,
    holday integer,holname text,holdesc text);
CREATE TABLE table_holiday_id(_id integer primary key autoincrement, id integer,country text,holyear integer,holmon integer,
    holday integer,holname text,holdesc text);

-- code names the flag drawable (big_<code>) and goes into the call log: ISO alpha-3 in lower case.
INSERT INTO table_country(number, prefix, area_code, code, favorite, tt_available, cipher, min, max)
    SELECT number, prefix, area_code, CASE iso2 WHEN 'HK' THEN 'hk' WHEN 'MM' THEN 'myanmar' ELSE lower(iso3) END,
    favorite, tt, cipher, min, max FROM facts;
INSERT INTO table_band_info_kr(code, name, band, hpband, capital, initial)
    SELECT number, name_ko, '0.05', '0.10', capital_ko, initial_ko FROM facts;
-- Every other language shows the English names.
INSERT INTO table_band_info_un(code, name, band, hpband, capital, initial)
    SELECT number, name, '0.05', '0.10', capital, upper(name) FROM facts;
INSERT INTO table_band_info_jp SELECT * FROM table_band_info_un;
INSERT INTO table_band_info_cn SELECT * FROM table_band_info_un;
INSERT INTO table_band_info_vt SELECT * FROM table_band_info_un;
INSERT INTO table_band_info_id SELECT * FROM table_band_info_un;

-- SIM MCC/MNC of a few networks to their country number.
INSERT INTO table_carrier_info(code, mcc, mnc) VALUES
('82','450','05'),('82','450','06'),('82','450','08'),('1','310','260'),('1','310','410'),('81','440','10'),
('86','460','00'),('84','452','04'),('63','515','02'),('62','510','10');

-- The two AES keys getProvisonKey("1") and ("2") return (16 bytes each).
INSERT INTO table_etc_invo(catg, value) VALUES ('1','provisionkey0001'),('2','provisionkey0002');
PRAGMA user_version = 5;

-- CountryInfomatinProvider's database.
ATTACH 'src/main/assets/ccodes.db3' AS cc;
CREATE TABLE cc.CCodes(_id integer primary key autoincrement, ISO2 text, ISO3 text, ITU text, IOC text, UN text,
    CountryName text, UNISO text, IANA text, TimeZone text);
INSERT INTO cc.CCodes(ISO2, ISO3, ITU, IOC, UN, CountryName, UNISO, IANA, TimeZone)
    SELECT iso2, iso3, number, ioc, un, name, un, '.' || lower(iso2), tz FROM facts;
PRAGMA cc.user_version = 1;
