-- Source of cn_dict.db (ChineseDictRepository): sqlite3 cn_dict.db < cn_dict.sql
-- rank: higher = more common.
CREATE TABLE android_metadata(locale TEXT);
INSERT INTO android_metadata VALUES('zh_CN');
CREATE TABLE hanzi(hz TEXT PRIMARY KEY,pinyin TEXT,radical TEXT,strokes INTEGER,explanation TEXT);
CREATE TABLE ci(id INTEGER PRIMARY KEY,ci TEXT,explanation TEXT,rank INTEGER);
CREATE TABLE ci_index(ch TEXT,ci_id INTEGER);
CREATE TABLE idiom(id INTEGER PRIMARY KEY,word TEXT,pinyin TEXT,explanation TEXT,rank INTEGER);
CREATE TABLE idiom_index(ch TEXT,idiom_id INTEGER);
CREATE INDEX ix1 ON ci(ci);
CREATE INDEX ix2 ON ci_index(ch);
CREATE INDEX ix3 ON idiom(word);
CREATE INDEX ix4 ON idiom_index(ch);
INSERT INTO hanzi VALUES
('山','shān','山',3,'地面上由土石构成的高耸部分。'),
('水','shuǐ','水',4,'无色、无味、透明的液体。'),
('大','dà','大',3,'在体积、面积、数量等方面超过一般，与“小”相对。'),
('小','xiǎo','小',3,'在体积、面积、数量等方面不及一般，与“大”相对。'),
('人','rén','人',2,'能制造并使用工具进行劳动的高等动物。'),
('天','tiān','大',4,'地面以上的高空。'),
('日','rì','日',4,'太阳；白天。'),
('月','yuè','月',4,'月亮；计时的单位。'),
('花','huā','艹',7,'植物的繁殖器官，多有美丽的颜色。'),
('学','xué','子',8,'学习；模仿。'),
('木','mù','木',4,'树木；木头。'),
('火','huǒ','火',4,'物体燃烧时发出的光和焰。'),
('心','xīn','心',4,'心脏；思想、感情。'),
('口','kǒu','口',3,'人或动物进饮食的器官；出入的地方。');
INSERT INTO ci VALUES
(1,'山水','山和水，泛指自然风景。',80),
(2,'大山','高大的山。',60),
(3,'火山','地下岩浆喷出地面形成的山。',70),
(4,'山花','山上的野花。',40),
(5,'水果','可以吃的含水分较多的植物果实。',95),
(6,'大人','成年人。',85),
(7,'天空','日月星辰罗列的广大空间。',90),
(8,'花朵','花的总称。',75),
(9,'学生','在学校读书的人。',98),
(10,'学习','从阅读、听讲、实践中获得知识或技能。',99),
(11,'月亮','月球的通称。',88),
(12,'日月','太阳和月亮。',50),
(13,'树木','树的总称。',72),
(14,'小心','注意，留神。',82),
(15,'人口','居住在一定地区内的人的总数。',65),
(16,'大小','大小的程度。',55),
(17,'花园','种植花木供游玩休息的场所。',78),
(18,'火花','迸发的火焰。',45);
INSERT INTO idiom VALUES
(1,'山清水秀','shān qīng shuǐ xiù','形容风景优美。',70),
(2,'人山人海','rén shān rén hǎi','形容人聚集得非常多。',80),
(3,'花好月圆','huā hǎo yuè yuán','比喻美好圆满。',60),
(4,'火上浇油','huǒ shàng jiāo yóu','比喻使事态更加严重。',65),
(5,'天长日久','tiān cháng rì jiǔ','时间长，日子久。',50),
(6,'大同小异','dà tóng xiǎo yì','大体相同，略有差异。',75),
(7,'学以致用','xué yǐ zhì yòng','为了实际应用而学习。',55),
(8,'一心一意','yī xīn yī yì','心思意念专一。',90);
-- One index row per distinct character of each word.
INSERT INTO ci_index VALUES
('山',1),('水',1),
('大',2),('山',2),
('火',3),('山',3),
('山',4),('花',4),
('水',5),('果',5),
('大',6),('人',6),
('天',7),('空',7),
('花',8),('朵',8),
('学',9),('生',9),
('学',10),('习',10),
('月',11),('亮',11),
('日',12),('月',12),
('树',13),('木',13),
('小',14),('心',14),
('人',15),('口',15),
('大',16),('小',16),
('花',17),('园',17),
('火',18),('花',18);
INSERT INTO idiom_index VALUES
('山',1),('清',1),('水',1),('秀',1),
('人',2),('山',2),('海',2),
('花',3),('好',3),('月',3),('圆',3),
('火',4),('上',4),('浇',4),('油',4),
('天',5),('长',5),('日',5),('久',5),
('大',6),('同',6),('小',6),('异',6),
('学',7),('以',7),('致',7),('用',7),
('一',8),('心',8),('意',8);
