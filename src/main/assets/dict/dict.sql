-- Source of dict.db (DictionaryRepository): sqlite3 dict.db < dict.sql
-- word: lower-case key; display: shown spelling; rank: lower = more common;
-- exchange: p past, d past participle, i -ing, 3 third person, s plural, r comparative, t superlative.
CREATE TABLE android_metadata(locale TEXT);
INSERT INTO android_metadata VALUES('zh_CN');
CREATE TABLE dict(word TEXT PRIMARY KEY,display TEXT,phonetic TEXT,translation TEXT,pos TEXT,exchange TEXT,rank INTEGER);
CREATE TABLE cn(word TEXT,cn TEXT);
CREATE INDEX ix_cn ON cn(cn);
CREATE TABLE lemma(form TEXT PRIMARY KEY,lemma TEXT);
INSERT INTO dict VALUES
('apple','apple','ˈæpl','n. 苹果','n','s:apples',500),
('banana','banana','bəˈnɑːnə','n. 香蕉','n','s:bananas',900),
('cat','cat','kæt','n. 猫','n','s:cats',400),
('dog','dog','dɒɡ','n. 狗','n','s:dogs',350),
('fish','fish','fɪʃ','n. 鱼；v. 钓鱼','n','s:fish/3:fishes',450),
('goldfish','goldfish','ˈɡəʊldfɪʃ','n. 金鱼','n','s:goldfish',3000),
('bird','bird','bɜːd','n. 鸟','n','s:birds',600),
('go','go','ɡəʊ','v. 去；走','v','p:went/d:gone/i:going/3:goes',50),
('run','run','rʌn','v. 跑','v','p:ran/d:run/i:running/3:runs',150),
('big','big','bɪɡ','adj. 大的','adj','r:bigger/t:biggest',200),
('small','small','smɔːl','adj. 小的','adj','r:smaller/t:smallest',250),
('happy','happy','ˈhæpi','adj. 快乐的；高兴的','adj','r:happier/t:happiest',300),
('book','book','bʊk','n. 书','n','s:books',180),
('school','school','skuːl','n. 学校','n','s:schools',220),
('teacher','teacher','ˈtiːtʃə','n. 老师','n','s:teachers',320),
('water','water','ˈwɔːtə','n. 水','n','',120),
('red','red','red','adj. 红色的；n. 红色','adj','r:redder/t:reddest',280),
('hello','hello','həˈləʊ','int. 你好','int','',100),
('apple pie','apple pie','ˌæpl ˈpaɪ','n. 苹果派','n','',5000);
INSERT INTO cn VALUES
('apple','苹果'),('banana','香蕉'),('cat','猫'),('dog','狗'),('fish','鱼'),('fish','钓鱼'),
('goldfish','金鱼'),('bird','鸟'),('go','去'),('go','走'),('run','跑'),('big','大的'),('big','大'),
('small','小的'),('small','小'),('happy','快乐的'),('happy','高兴的'),('book','书'),('school','学校'),
('teacher','老师'),('water','水'),('red','红色的'),('red','红色'),('hello','你好'),('apple pie','苹果派');
INSERT INTO lemma VALUES
('apples','apple'),('bananas','banana'),('cats','cat'),('dogs','dog'),('fishes','fish'),('birds','bird'),
('went','go'),('gone','go'),('going','go'),('goes','go'),('ran','run'),('running','run'),('runs','run'),
('bigger','big'),('biggest','big'),('smaller','small'),('smallest','small'),('happier','happy'),
('happiest','happy'),('books','book'),('schools','school'),('teachers','teacher'),('redder','red'),('reddest','red');
-- Words of the English dialogues (the gloss card of DialogueDetailActivity).
INSERT INTO dict VALUES('panda','panda','ˈpændə','n. 熊猫','n','s:pandas',2500);
INSERT INTO dict VALUES('morning','morning','ˈmɔːnɪŋ','n. 早晨；上午','n','s:mornings',260);
INSERT INTO dict VALUES('name','name','neɪm','n. 名字','n','s:names',140);
INSERT INTO dict VALUES('nice','nice','naɪs','adj. 好的；令人愉快的','adj','r:nicer/t:nicest',330);
INSERT INTO dict VALUES('meet','meet','miːt','v. 遇见；认识','v','p:met/d:met/i:meeting/3:meets',310);
INSERT INTO dict VALUES('giraffe','giraffe','dʒəˈrɑːf','n. 长颈鹿','n','s:giraffes',4200);
INSERT INTO dict VALUES('juice','juice','dʒuːs','n. 果汁','n','',1800);
INSERT INTO cn VALUES('panda','熊猫'),('morning','早晨'),('name','名字'),('nice','好的'),('meet','遇见'),('giraffe','长颈鹿'),('juice','果汁');
INSERT INTO lemma VALUES('pandas','panda'),('names','name'),('met','meet'),('meeting','meet'),('meets','meet'),('giraffes','giraffe');
