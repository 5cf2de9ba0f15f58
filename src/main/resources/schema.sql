-- Schema and seed rows of the CMS (MariaDB, lower_case_table_names=1, utf8mb4).
-- Date-time columns are varchar(20) 'yyyy-MM-dd HH:mm:ss': the code writes and compares them as text.
SET NAMES utf8mb4;

CREATE TABLE `t_accesslog` (
  `KeyID` varchar(32) NOT NULL,
  `CBrowser` varchar(200),
  `CIP` varchar(100),
  `ColumnID` varchar(32),
  `COS` varchar(200),
  `CSessionID` varchar(100),
  `InfoID` varchar(32),
  `LogDate` varchar(10),
  `LogHour` varchar(2),
  `LogTime` varchar(20),
  `LogType` varchar(20),
  `Referer` varchar(2000),
  `SiteID` varchar(32),
  `UserID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_advert` (
  `KeyID` varchar(32) NOT NULL,
  `AdvertContent` longtext,
  `AdvertHeight` int,
  `AdvertLeft` int,
  `AdvertLink` varchar(500),
  `AdvertPosition` varchar(20),
  `AdvertTop` int,
  `AdvertType` varchar(20),
  `AdvertWidth` int,
  `DelayHide` int,
  `IsFixed` varchar(10),
  `ShowClose` varchar(10),
  `ShowHeader` varchar(10),
  `SiteID` varchar(50),
  `TState` varchar(20),
  `InsertTime` varchar(20),
  `InsertUserID` varchar(32),
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_appeal` (
  `KeyID` varchar(32) NOT NULL,
  `Content` text,
  `InsertTime` varchar(20),
  `ReplyContent` text,
  `ReplyTime` varchar(20),
  `ReplyUserID` varchar(50),
  `ReplyUserIP` varchar(50),
  `ReplyUserName` varchar(100),
  `TState` varchar(20),
  `UserID` varchar(50),
  `InsertUserID` varchar(32),
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_blobfile` (
  `KeyID` varchar(32) NOT NULL,
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_column` (
  `KeyID` varchar(32) NOT NULL,
  `ArticleTemplateGroupID` varchar(50),
  `ChildCount` int NOT NULL DEFAULT 0,
  `ColumnDisplayName` varchar(200),
  `ColumnID` varchar(50),
  `ColumnName` varchar(200),
  `ColumnType` varchar(32),
  `ColumnUrl` varchar(500),
  `ExtendModelID` varchar(32),
  `FlowID` varchar(64),
  `IsNavigation` varchar(10),
  `LinkUrl` varchar(500),
  `ListTemplateGroupID` varchar(50),
  `MobileArticleTemplet` varchar(200),
  `MobileListTemplet` varchar(200),
  `PageSize` int NOT NULL DEFAULT 20,
  `ParentID` varchar(50),
  `PCArticleTemplet` varchar(200),
  `PCListTemplet` varchar(200),
  `RecordTime` varchar(20),
  `SiteID` varchar(50),
  `SortID` int,
  `StaticSize` int NOT NULL DEFAULT -1,
  `TemplateGroupKeyID` varchar(50),
  `TreeLevel` int,
  `TreePath` varchar(2000),
  `tstate` varchar(20),
  `UpperID` varchar(32),
  `UrlRuleGroupKeyID` varchar(32),
  `UserID` varchar(50),
  `UserName` varchar(100),
  `InsertTime` varchar(20),
  `InsertUserID` varchar(32),
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_comment` (
  `KeyID` varchar(32) NOT NULL,
  `AccuseNum` decimal(10,0) NOT NULL DEFAULT 0,
  `ArticleID` varchar(32),
  `AuditingType` varchar(200),
  `BooingNum` decimal(10,0) NOT NULL DEFAULT 0,
  `Content` text,
  `InsertTime` varchar(20),
  `IsLeaf` varchar(10),
  `ParentID` varchar(32),
  `PraiseNum` decimal(10,0) NOT NULL DEFAULT 0,
  `ShowTime` varchar(20),
  `TreeLevel` decimal(10,0),
  `TreePath` varchar(2000),
  `TState` varchar(20),
  `UserID` varchar(50),
  `InsertUserID` varchar(32),
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_commentauditing` (
  `KeyID` varchar(32) NOT NULL,
  `AuditingFlag` varchar(10),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_commenthotnum` (
  `KeyID` varchar(32) NOT NULL,
  `HotNum` varchar(10),
  `PraiseNum` varchar(10),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_commentuser` (
  `HeadSculpture` varchar(500),
  `NickName` varchar(100),
  `UserID` varchar(50) NOT NULL,
  `UserName` varchar(100),
  PRIMARY KEY (`UserID`)
);

CREATE TABLE `t_commentuserdo` (
  `KeyID` varchar(32),
  `AccuseState` varchar(10),
  `AccuseTime` varchar(20),
  `AccuseTypeName` varchar(200),
  `ArticleID` varchar(32),
  `BooingTime` varchar(20),
  `DataID` varchar(100) NOT NULL,
  `PraiseState` varchar(10) NOT NULL DEFAULT 'false',
  `PraiseTime` varchar(20),
  `UserID` varchar(50),
  PRIMARY KEY (`DataID`)
);

CREATE TABLE `t_crawler` (
  `KeyID` varchar(32) NOT NULL,
  `AccessURL` varchar(1000),
  `ColumnID` varchar(50),
  `CrawlerMode` varchar(50),
  `CrawlerName` varchar(200),
  `CrawlerType` varchar(20),
  `InfoLinkSelect` varchar(500),
  `PageNum` int,
  `ReleaseTimeSelect` varchar(500),
  `SiteID` varchar(50),
  `InsertTime` varchar(20),
  `InsertUserID` varchar(32),
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_crawlercolumn` (
  `KeyID` varchar(32) NOT NULL,
  `AccessURL` varchar(1000),
  `ColumnID` varchar(50),
  `CrawlerID` varchar(32),
  `PageNum` int,
  `SiteID` varchar(50),
  `InsertTime` varchar(20),
  `InsertUserID` varchar(32),
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_crawlerfield` (
  `KeyID` varchar(32) NOT NULL,
  `CrawlerFieldName` varchar(100),
  `CrawlerFieldSelect` varchar(500),
  `CrawlerID` varchar(32),
  `InsertTime` varchar(20),
  `InsertUserID` varchar(32),
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_crawlerlog` (
  `KeyID` varchar(32) NOT NULL,
  `ColumnID` varchar(50),
  `CrawlerName` varchar(200),
  `InsertTime` varchar(20),
  `SourceURL` varchar(1000),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_datadic` (
  `KeyID` varchar(32) NOT NULL,
  `DicValue` varchar(200),
  `ParentID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_datelog` (
  `KeyID` varchar(32) NOT NULL DEFAULT (REPLACE(UUID(),'-','')),
  `ColumnID` varchar(32),
  `IP` int,
  `LogDate` varchar(10),
  `LogType` varchar(20),
  `PV` int,
  `SiteID` varchar(32),
  `UV` int,
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_dateslog` (
  `IP` int,
  `LogDate` varchar(10),
  `PV` int,
  `SiteID` varchar(32),
  `UV` int
);

CREATE TABLE `t_dic` (
  `KeyID` varchar(32) NOT NULL,
  `ParentID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_extendfield` (
  `KeyID` varchar(32) NOT NULL,
  `ExtendFieldDesc` varchar(200),
  `ExtendFieldName` varchar(100),
  `ExtendFieldType` varchar(20),
  `ExtendFormOption` varchar(32),
  `ExtendFormType` varchar(50),
  `ExtendFormVerification` varchar(20),
  `ExtendModelID` varchar(32),
  `InsertTime` varchar(20),
  `InsertUserID` varchar(32),
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_extendmodel` (
  `KeyID` varchar(32) NOT NULL,
  `ExtendModelName` varchar(200),
  `InsertTime` varchar(20),
  `InsertUserID` varchar(32),
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_fragment` (
  `KeyID` varchar(32) NOT NULL,
  `FragmentID` varchar(100),
  `SiteID` varchar(50),
  `TemplateFile` varchar(200),
  `InsertTime` varchar(20),
  `InsertUserID` varchar(32),
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_fragmentarea` (
  `KeyID` varchar(32) NOT NULL,
  `AreaID` varchar(100),
  `SiteID` varchar(50),
  `TemplateFile` varchar(200),
  `InsertTime` varchar(20),
  `InsertUserID` varchar(32),
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_fragmentbind` (
  `KeyID` varchar(32) NOT NULL,
  `AreaID` varchar(100),
  `AreaKeyID` varchar(32),
  `BindFragment` varchar(32),
  `SortID` int,
  `InsertTime` varchar(20),
  `InsertUserID` varchar(32),
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_fragmentinstance` (
  `KeyID` varchar(32) NOT NULL,
  `BindFragment` varchar(100),
  `ColumnID` varchar(50),
  `FragmentID` varchar(100),
  `FragmentKeyID` varchar(32),
  `InstanceDesc` varchar(500),
  `InstanceName` varchar(200),
  `SiteID` varchar(50),
  `TemplateFile` varchar(200),
  `InsertTime` varchar(20),
  `InsertUserID` varchar(32),
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_fragmentinstancevalue` (
  `KeyID` varchar(32) NOT NULL,
  `InstanceKeyID` varchar(32),
  `ParamName` varchar(100),
  `ParamValue` text,
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(32),
  `InsertTime` varchar(20),
  `InsertUserID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_fragmentparam` (
  `KeyID` varchar(32) NOT NULL,
  `FormType` varchar(50),
  `FragmentKeyID` varchar(32),
  `ParamDesc` varchar(200),
  `ParamName` varchar(100),
  `ParamType` varchar(50),
  `InsertTime` varchar(20),
  `InsertUserID` varchar(32),
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_gov` (
  `KeyID` varchar(32) NOT NULL,
  `ColumnID` varchar(50),
  `ColumnName` varchar(200),
  `RecordTime` varchar(20),
  `ReleaseName` varchar(100),
  `ReleaseTime` varchar(20),
  `SiteID` varchar(50),
  `SortID` decimal(20,4),
  `Title` varchar(500),
  `TopID` int,
  `TState` varchar(32),
  `UserID` varchar(50),
  `UserIP` varchar(50),
  `UserName` varchar(100),
  `WebContent` longtext,
  `InsertTime` varchar(20),
  `InsertUserID` varchar(32),
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_hourlog` (
  `IP` int,
  `LogDate` varchar(10),
  `LogHour` varchar(2),
  `PV` int,
  `SiteID` varchar(32),
  `UV` int
);

CREATE TABLE `t_infolog` (
  `InfoID` varchar(32),
  `InfoName` varchar(500),
  `IP` int,
  `LogDate` varchar(10),
  `PV` decimal(20,0),
  `SiteID` varchar(32),
  `UV` int
);

CREATE TABLE `t_leadermail` (
  `KeyID` varchar(32) NOT NULL,
  `Content` text,
  `InsertTime` varchar(20),
  `ReplyContent` text,
  `ReplyTime` varchar(20),
  `ReplyUserID` varchar(50),
  `ReplyUserIP` varchar(50),
  `ReplyUserName` varchar(100),
  `TState` varchar(20),
  `UserID` varchar(50),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_leavemessage` (
  `KeyID` varchar(32) NOT NULL,
  `Content` longtext,
  `CorporateName` varchar(200),
  `InsertTime` varchar(20),
  `LinkAddress` varchar(500),
  `LinkEmail` varchar(100),
  `LinkPhone` varchar(50),
  `Postalcode` varchar(20),
  `ReplyContent` text,
  `ReplyTime` varchar(20),
  `ReplyUserID` varchar(50),
  `ReplyUserIP` varchar(50),
  `ReplyUserName` varchar(100),
  `Title` varchar(500),
  `TName` varchar(100),
  `TState` varchar(20),
  `UserID` varchar(50),
  `UserIP` varchar(50),
  `UserName` varchar(100),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_link` (
  `KeyID` varchar(32) NOT NULL,
  `ColumnID` varchar(50),
  `LinkDesc` varchar(500),
  `LinkUrl` varchar(500),
  `RecordTime` varchar(20),
  `SiteID` varchar(50),
  `SortID` int,
  `UserID` varchar(50),
  `UserIP` varchar(50),
  `UserName` varchar(100),
  `InsertTime` varchar(20),
  `InsertUserID` varchar(32),
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_menu` (
  `KeyID` varchar(32) NOT NULL,
  `MenuID` varchar(100),
  `SType` varchar(20),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_org` (
  `KeyID` varchar(32) NOT NULL,
  `OrgID` varchar(50),
  `OrgName` varchar(200),
  `ParentID` varchar(50),
  `SortID` int,
  `TreePath` varchar(2000),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_outlink` (
  `KeyID` varchar(32) NOT NULL,
  `OutLinkName` varchar(200),
  `OutLinkUrl` varchar(500),
  `ColumnID` varchar(50),
  `RecordTime` varchar(20),
  `SiteID` varchar(50),
  `SortID` int,
  `UserID` varchar(50),
  `UserIP` varchar(50),
  `UserName` varchar(100),
  `InsertTime` varchar(20),
  `InsertUserID` varchar(32),
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_praiselog` (
  `KeyID` varchar(32) NOT NULL,
  `RecordDateTime` varchar(20),
  `UserKeyID` varchar(32),
  `WebKeyID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_question` (
  `KeyID` varchar(32) NOT NULL,
  `InsertTime` varchar(20),
  `InsertUserID` varchar(32),
  `QuestionnaireKeyID` varchar(32),
  `QuestionName` varchar(500),
  `QuestionType` varchar(20),
  `SortID` int,
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_questionanswer` (
  `KeyID` varchar(32) NOT NULL,
  `AnswerUserKeyID` varchar(32),
  `InsertTime` varchar(20),
  `InsertUserID` varchar(32),
  `QuestionAnswerKeyValue` text,
  `QuestionAnswerValue` text,
  `QuestionKeyID` varchar(32),
  `QuestionOptionKeyID` varchar(32),
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_questionnaire` (
  `KeyID` varchar(32) NOT NULL,
  `ColumnID` varchar(50),
  `InsertTime` varchar(20),
  `InsertUserID` varchar(32),
  `QuestionnaireName` varchar(500),
  `SiteID` varchar(50),
  `TState` varchar(20),
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_questionoption` (
  `KeyID` varchar(32) NOT NULL,
  `InsertTime` varchar(20),
  `InsertUserID` varchar(32),
  `QuestionKeyID` varchar(32),
  `QuestionOptionVal` varchar(50),
  `QuestionOptionValue` varchar(500),
  `SortID` int,
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_readperm` (
  `KeyID` varchar(32) NOT NULL,
  `PermID` varchar(50),
  `PermType` varchar(20),
  `ResourceID` varchar(50),
  `ResourceType` varchar(20),
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(50),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_role` (
  `KeyID` varchar(32) NOT NULL,
  `RoleName` varchar(100),
  `SortID` int,
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_role_perm` (
  `permid` varchar(50),
  `PermType` varchar(20),
  `roleid` varchar(32),
  `siteid` varchar(50)
);

CREATE TABLE `t_rss` (
  `KeyID` varchar(32) NOT NULL,
  `ColumnID` varchar(50),
  `RssDesc` varchar(500),
  `RssGroupKeyID` varchar(32),
  `RssName` varchar(200),
  `SortID` int,
  `InsertTime` varchar(20),
  `InsertUserID` varchar(32),
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_rssgroup` (
  `KeyID` varchar(32) NOT NULL,
  `RssGroupName` varchar(200),
  `InsertTime` varchar(20),
  `InsertUserID` varchar(32),
  `SiteID` varchar(50),
  `SortID` int,
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_savespace` (
  `KeyID` varchar(32) NOT NULL,
  `RecordTime` varchar(20),
  `SortID` int,
  `TName` varchar(200),
  `UserID` varchar(50),
  `UserIP` varchar(50),
  `UserName` varchar(100),
  `InsertTime` varchar(20),
  `InsertUserID` varchar(32),
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_sensitive` (
  `KeyID` varchar(32) NOT NULL,
  `ColumnName` varchar(200),
  `HtmlURL` varchar(500),
  `SiteID` varchar(50),
  `TName` text,
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_site` (
  `KeyID` varchar(32) NOT NULL,
  `DefaultSite` varchar(10),
  `InsertTime` varchar(20),
  `InsertUserID` varchar(50),
  `InsertUserName` varchar(100),
  `ParentID` varchar(50),
  `PCTemplet` varchar(200),
  `SiteID` varchar(50),
  `SiteName` varchar(200),
  `SortID` int,
  `TemplateGroupKeyID` varchar(50),
  `TreeLevel` int,
  `TreePath` varchar(2000),
  `UrlPrefix` varchar(10),
  `UrlRuleGroupKeyID` varchar(32),
  `WatermarkID` varchar(32),
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_skin` (
  `KeyID` varchar(32) NOT NULL,
  `FileName` varchar(200),
  `InsertTime` varchar(20),
  `InsertUserID` varchar(32),
  `SiteID` varchar(50),
  `TemplateGroupKeyID` varchar(50),
  `Type` varchar(20),
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_software` (
  `KeyID` varchar(32) NOT NULL,
  `SoftwareName` varchar(200),
  `SoftwareType` varchar(200),
  `SoftwareUrl` varchar(500),
  `ColumnID` varchar(50),
  `RecordTime` varchar(20),
  `SiteID` varchar(50),
  `SortID` int,
  `UserID` varchar(50),
  `UserIP` varchar(50),
  `UserName` varchar(100),
  `InsertTime` varchar(20),
  `InsertUserID` varchar(32),
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_template` (
  `KeyID` varchar(32) NOT NULL,
  `ContentWidth` int,
  `FileName` varchar(200),
  `InsertTime` varchar(20),
  `InsertUserID` varchar(32),
  `TemplateGroupKeyID` varchar(50),
  `TemplateName` varchar(200),
  `TemplateType` varchar(50),
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_templategroup` (
  `KeyID` varchar(32) NOT NULL,
  `InsertTime` varchar(20),
  `InsertUserID` varchar(32),
  `TemplateGroupID` int,
  `TemplateGroupName` varchar(200),
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_urlrule` (
  `KeyID` varchar(32) NOT NULL,
  `InsertTime` varchar(20),
  `InsertUserID` varchar(32),
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(32),
  `UrlRuleDesc` varchar(200),
  `UrlRuleExp` varchar(500),
  `UrlRuleGroupKeyID` varchar(32),
  `UrlRuleName` varchar(50),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_urlrulegroup` (
  `KeyID` varchar(32) NOT NULL,
  `InsertTime` varchar(20),
  `InsertUserID` varchar(32),
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(32),
  `UrlRuleGroupID` varchar(50),
  `UrlRuleGroupName` varchar(200),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_user` (
  `keyid` varchar(32) NOT NULL,
  `IsOrNot` varchar(10),
  `OrgID` varchar(50),
  `OrgName` varchar(200),
  `SortID` int,
  `userid` varchar(50),
  `UserName` varchar(100),
  `Password` varchar(32),
  PRIMARY KEY (`keyid`)
);

CREATE TABLE `t_user_role` (
  `roleid` varchar(32),
  `userkeyid` varchar(32)
);

CREATE TABLE `t_userdefaultsite` (
  `siteid` varchar(50),
  `sitename` varchar(200),
  `userid` varchar(50) NOT NULL,
  PRIMARY KEY (`userid`)
);

CREATE TABLE `t_watermark` (
  `KeyID` varchar(32) NOT NULL,
  `SortID` int,
  `WatermarkName` varchar(200),
  `WatermarkPic` varchar(500),
  `WatermarkText` varchar(500),
  `WatermarkType` varchar(20),
  `InsertTime` varchar(20),
  `InsertUserID` varchar(32),
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_web` (
  `KeyID` varchar(32) NOT NULL,
  `Author` varchar(100),
  `BGTitle` varchar(500),
  `ColumnID` varchar(50),
  `ColumnName` varchar(200),
  `ContentID` varchar(32),
  `CrawlerHash` varchar(64),
  `DotNum` int NOT NULL DEFAULT 0,
  `EndEditorName` varchar(100),
  `EndEditTime` varchar(20),
  `EndTime` varchar(20),
  `ext1` varchar(100),
  `ExtendModelData` longtext,
  `HashKey` varchar(32),
  `HasImg` varchar(10),
  `HasVideo` varchar(10),
  `HtmlURL` varchar(500),
  `ImgNum` int,
  `InfoSerial` int,
  `InfoSource` varchar(200),
  `InfoSummary` text,
  `InfoType` varchar(50),
  `InfoUrl` varchar(500),
  `InsertTime` varchar(20),
  `InsertUserID` varchar(50),
  `IsCritic` varchar(10),
  `IsSign` varchar(10),
  `Keyword` varchar(500),
  `ListTitle` varchar(500),
  `ListTitleColor` varchar(20),
  `ListTitleWidth` varchar(20),
  `OrgID` varchar(50),
  `OrgName` varchar(200),
  `RecordTime` varchar(20),
  `RelatingInfoID` text,
  `RelatingNum` int,
  `ReleaseName` varchar(100),
  `ReleaseTime` varchar(20),
  `SiteID` varchar(50),
  `SortID` decimal(20,4),
  `SourceID` varchar(32),
  `SourceURL` varchar(1000),
  `State` varchar(32),
  `Subhead` varchar(500),
  `Title` varchar(500),
  `TitleColor` varchar(20),
  `TitleFileURL` varchar(500),
  `TitlePicUrl` varchar(500),
  `TopID` decimal(10,0),
  `TState` varchar(32),
  `UpdateName` varchar(100),
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(50),
  `UrlPriority` varchar(20),
  `UserID` varchar(50),
  `UserIP` varchar(50),
  `UserName` varchar(100),
  `Watermark` varchar(500),
  `WordNum` int,
  `WorkFlowInstance` varchar(64),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_webcompound` (
  `KeyID` varchar(32) NOT NULL,
  `RecordTime` varchar(20),
  `SortID` int,
  `SourceKeyID` varchar(32),
  `TargetKeyID` varchar(32),
  `TargetTitle` varchar(500),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_webcontent` (
  `KeyID` varchar(32) NOT NULL,
  `ColumnID` varchar(50),
  `RecordTime` varchar(20),
  `SiteID` varchar(50),
  `WebContent` longtext,
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_webfile` (
  `KeyID` varchar(32) NOT NULL,
  `ColumnID` varchar(50),
  `FileExt` varchar(20),
  `FileName` varchar(500),
  `FileSize` bigint,
  `FileType` varchar(50),
  `RealPath` varchar(1000),
  `RecordTime` varchar(20),
  `SiteID` varchar(50),
  `UserID` varchar(32),
  `WebKeyID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_webqueue` (
  `KeyID` varchar(32) NOT NULL,
  `AttrKeyID` varchar(32),
  `QueueAttr` varchar(20),
  `QueueState` varchar(20),
  `QueueType` varchar(20),
  `UpdateDateTime` varchar(20),
  `InsertTime` varchar(20),
  `InsertUserID` varchar(32),
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_widget` (
  `KeyID` varchar(32) NOT NULL,
  `WidgetName` varchar(200),
  `WidgetType` varchar(20),
  `WidgetCode` text,
  `InsertTime` varchar(20),
  `InsertUserID` varchar(32),
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `dic_accusetype` (
  `KeyID` varchar(32) NOT NULL,
  `SortID` int,
  `TName` varchar(200),
  `InsertTime` varchar(20),
  `InsertUserID` varchar(32),
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `dic_auditingtype` (
  `KeyID` varchar(32) NOT NULL,
  `SortID` int,
  `TName` varchar(200),
  `InsertTime` varchar(20),
  `InsertUserID` varchar(32),
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `dic_columntype` (
  `TID` varchar(32) NOT NULL,
  `TName` varchar(200),
  `TUrl` varchar(200),
  `ParentID` varchar(50),
  `SortID` int,
  PRIMARY KEY (`TID`)
);

CREATE TABLE `dic_doctype` (
  `ParentID` varchar(50),
  `SortID` int,
  `TID` varchar(50) NOT NULL,
  `TName` varchar(200),
  PRIMARY KEY (`TID`)
);

CREATE TABLE `dic_easyerror` (
  `KeyID` varchar(32) NOT NULL,
  `ParentID` varchar(32),
  `RecordTime` varchar(20),
  `SortID` int,
  `TName` varchar(200),
  `TreeLevel` int,
  `TreePath` varchar(2000),
  `UserID` varchar(50),
  `UserName` varchar(100),
  `InsertTime` varchar(20),
  `InsertUserID` varchar(32),
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `dic_govorgan` (
  `ParentID` varchar(50),
  `SortID` int,
  `TID` varchar(50) NOT NULL,
  `TName` varchar(200),
  PRIMARY KEY (`TID`)
);

CREATE TABLE `dic_hot` (
  `KeyID` varchar(32) NOT NULL,
  `ParentID` varchar(32),
  `RecordTime` varchar(20),
  `SearchNum` int NOT NULL DEFAULT 0,
  `SiteID` varchar(50),
  `SortID` decimal(10,0),
  `TName` varchar(200),
  `TopID` decimal(10,0),
  `TreePath` varchar(2000),
  `TState` varchar(20),
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(32),
  `UserID` varchar(32),
  `InsertTime` varchar(20),
  `InsertUserID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `dic_infonumpictype` (
  `TID` varchar(32) NOT NULL,
  `TName` varchar(200),
  `ParentID` varchar(50),
  `SortID` int,
  PRIMARY KEY (`TID`)
);

CREATE TABLE `dic_lexicalonflag` (
  `KeyID` varchar(32) NOT NULL,
  `DIC_easyerror_onflag` varchar(10),
  `DIC_hot_onflag` varchar(10),
  `DIC_taboo_onflag` varchar(10),
  `DIC_tag_onflag` varchar(10),
  `InsertTime` varchar(20),
  `InsertUserID` varchar(32),
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `dic_softtype` (
  `TID` varchar(32) NOT NULL,
  `TName` varchar(200),
  `ParentID` varchar(50),
  `SortID` int,
  PRIMARY KEY (`TID`)
);

CREATE TABLE `dic_taboo` (
  `KeyID` varchar(32) NOT NULL,
  `ParentID` varchar(32),
  `RecordTime` varchar(20),
  `SortID` int,
  `TName` varchar(200),
  `TreeLevel` int,
  `TreePath` varchar(2000),
  `UserID` varchar(50),
  `UserName` varchar(100),
  `InsertTime` varchar(20),
  `InsertUserID` varchar(32),
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `dic_tag` (
  `KeyID` varchar(32) NOT NULL,
  `ParentID` varchar(32),
  `RecordTime` varchar(20),
  `SortID` int,
  `TName` varchar(200),
  `TreeLevel` int,
  `TreePath` varchar(2000),
  `UserID` varchar(50),
  `UserName` varchar(100),
  `InsertTime` varchar(20),
  `InsertUserID` varchar(32),
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `dic_uploadfiletype` (
  `KeyID` varchar(32) NOT NULL,
  `FileType` varchar(100),
  `ParentID` varchar(32),
  `RecordTime` varchar(20),
  `SortID` int,
  `TreeLevel` int,
  `TreePath` varchar(2000),
  `UserID` varchar(50),
  `UserName` varchar(100),
  `InsertTime` varchar(20),
  `InsertUserID` varchar(32),
  `UpdateTime` varchar(20),
  `UpdateUserID` varchar(32),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `temp_webcontent` (
  `KeyID` varchar(32) NOT NULL,
  `ColumnID` varchar(50),
  `ContentID` varchar(32),
  `RecordTime` varchar(20),
  `SiteID` varchar(50),
  `Title` varchar(500),
  `UserID` varchar(50),
  `UserName` varchar(100),
  `WebContent` longtext,
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_log` (
  `KeyID` varchar(32) NOT NULL,
  `LogType` varchar(20),
  `TID` varchar(500),
  `OPTMode` varchar(50),
  `OPTType` varchar(50),
  `OPTInfo` text,
  `UserID` varchar(50),
  `UserName` varchar(100),
  `UserIP` varchar(50),
  `OPTTime` varchar(20),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_config` (
  `KeyID` varchar(32) NOT NULL,
  `ConfigGroup` varchar(50),
  `ConfigKey` varchar(100),
  `ConfigValue` varchar(1000),
  PRIMARY KEY (`KeyID`)
);

CREATE TABLE `t_increment` (
  `KeyID` varchar(50) NOT NULL,
  `CurValue` int NOT NULL DEFAULT 0,
  PRIMARY KEY (`KeyID`)
);

-- ---------------------------------------------------------------- seed rows
-- Organisation and users: admin (password admin123; also the publishing user that crawler, gov feed and
-- CGI imports name by keyid) and guest (read permission of anonymous visitors).
INSERT INTO t_org (KeyID, OrgID, OrgName, ParentID, SortID, TreePath) VALUES
 ('c3a1f0e2b7d84c6e9f1a2b3c4d5e6f70', 'org', '本单位', '0', 1, '/0/org/');
INSERT INTO t_user (keyid, userid, UserName, Password, OrgID, OrgName, SortID, IsOrNot) VALUES
 ('7275765e731549f0bfa24c83151d4134', 'admin', '系统管理员', MD5('admin123'), 'org', '本单位', 1, '0'),
 ('9b2e4c6a8d0f41b3a5c7e9f1b3d5f7a9', 'guest', '访客', NULL, 'org', '本单位', 2, '0');
INSERT INTO t_role (KeyID, RoleName, SortID) VALUES ('a0d2c4e6f8b04a1c8e2f4a6c8e0b2d41', '系统管理员', 1);
INSERT INTO t_user_role (userkeyid, roleid) VALUES ('7275765e731549f0bfa24c83151d4134', 'a0d2c4e6f8b04a1c8e2f4a6c8e0b2d41');

-- Permissions: every @RequiresPermissions string and every button flag; the admin role holds them all.
INSERT INTO t_menu (KeyID, MenuID, SType)
SELECT MD5(m.id), m.id, 'function' FROM (
 SELECT 'work.web.weblist' id UNION SELECT 'web.lexical.list' UNION SELECT 'web.temp.templist'
 UNION SELECT 'web.endweb.endweblist' UNION SELECT 'web.comment.tree' UNION SELECT 'web.column.columnlist'
 UNION SELECT 'web.savespace.savespacelist' UNION SELECT 'web.dustbin.dustbinlist' UNION SELECT 'system.tamper.setting'
 UNION SELECT 'system.parameter.list' UNION SELECT 'web.skin.list' UNION SELECT 'web.site.sitelist'
 UNION SELECT 'web.sensitive.sensitivelist' UNION SELECT 'web.frangmentArea.list' UNION SELECT 'web.fragment.list'
 UNION SELECT 'system.workflow.mylist' UNION SELECT 'system.safe.list'
 UNION SELECT 'work.web.insert' UNION SELECT 'work.web.update' UNION SELECT 'work.web.release'
 UNION SELECT 'work.web.timerelease' UNION SELECT 'work.web.withdraw' UNION SELECT 'work.web.settop'
 UNION SELECT 'work.web.canceltop' UNION SELECT 'work.web.batchcopy' UNION SELECT 'work.web.batchmove'
 UNION SELECT 'work.web.batchquote' UNION SELECT 'work.web.delete' UNION SELECT 'work.web.select'
 UNION SELECT 'web.column.insert' UNION SELECT 'web.column.update' UNION SELECT 'web.column.delete'
 UNION SELECT 'web.site.insert' UNION SELECT 'web.site.update' UNION SELECT 'web.site.delete' UNION SELECT 'web.site.copy'
) m;
INSERT INTO t_role_perm (roleid, permid, PermType) SELECT 'a0d2c4e6f8b04a1c8e2f4a6c8e0b2d41', KeyID, 'menu' FROM t_menu;

-- Settings held in t_config by group.
INSERT INTO t_config (KeyID, ConfigGroup, ConfigKey, ConfigValue) VALUES
 (MD5('search.open'), 'search', 'open', 'false'),
 (MD5('static.open'), 'static', 'open', 'false'),
 (MD5('static.push'), 'static', 'push', 'false'),
 (MD5('static.localDir'), 'static', 'localDir', ''),
 (MD5('static.userName'), 'static', 'userName', ''),
 (MD5('static.password'), 'static', 'password', ''),
 (MD5('static.host'), 'static', 'host', '127.0.0.1'),
 (MD5('static.port'), 'static', 'port', '22'),
 (MD5('static.serverDir'), 'static', 'serverDir', ''),
 (MD5('tamper.open'), 'tamper', 'open', 'false'),
 (MD5('assistants.client_id'), 'assistants', 'client_id', ''),
 (MD5('assistants.client_secret'), 'assistants', 'client_secret', '');

INSERT INTO t_increment (KeyID, CurValue) VALUES ('ColumnID', 0);
INSERT INTO t_commentauditing (KeyID, AuditingFlag) VALUES ('1', 'false');
INSERT INTO t_commenthotnum (KeyID, PraiseNum, HotNum) VALUES ('1', '5', '5');
INSERT INTO dic_lexicalonflag (KeyID, DIC_tag_onflag, DIC_taboo_onflag, DIC_hot_onflag, DIC_easyerror_onflag)
 VALUES ('1', 'false', 'false', 'false', 'false');

-- Column types of cms.core.Constants; TUrl is the console screen that opens a column of that type.
INSERT INTO dic_columntype (TID, TName, TUrl, ParentID, SortID) VALUES
 ('c85cbd21562a4dc0a8eb31b5cb47e5e2', '信息栏目', 'webinfo/infoView', '0', 1),
 ('92236842a24f40469cf291ef94c29755', '内容栏目', 'content', '0', 2),
 ('89523fce1ad946999f04f32e75ba3578', '定义栏目', 'design', '0', 3),
 ('46ad4eb989a84cff83ba681abe6794ff', '虚拟目录', '', '0', 4),
 ('2ef21c2ee2b74b0d82e7375246243e17', '开放政府', 'gov', '0', 5),
 ('0204710f4767425d8ed7d6a5cecd7b0b', '链接栏目', 'link', '0', 6);

-- Template group named by id in the code, and the sites and columns it names.
INSERT INTO t_templategroup (KeyID, TemplateGroupID, TemplateGroupName) VALUES ('372b1dfdab204181b9b4f943a8e926a6', 1, '默认模板组');
-- Its files are in WEB-INF/templates/372b1dfdab204181b9b4f943a8e926a6/.
INSERT INTO t_template (KeyID, TemplateGroupKeyID, FileName, TemplateName, TemplateType) VALUES
 (MD5('template.index'), '372b1dfdab204181b9b4f943a8e926a6', 'index.html', '首页', '首页'),
 (MD5('template.list'), '372b1dfdab204181b9b4f943a8e926a6', 'list.html', '列表页', '列表'),
 (MD5('template.article'), '372b1dfdab204181b9b4f943a8e926a6', 'article.html', '内容页', '内容'),
 (MD5('template.head'), '372b1dfdab204181b9b4f943a8e926a6', '_head.html', '公共部分', '片段');
INSERT INTO t_skin (KeyID, TemplateGroupKeyID, FileName, Type) VALUES
 (MD5('skin.style'), '372b1dfdab204181b9b4f943a8e926a6', 'style.css', 'css'),
 (MD5('skin.blue'), '372b1dfdab204181b9b4f943a8e926a6', 'blue.css', 'skin');
-- URL rule group used by the seed sites and columns (the rules of the urlRuleDefault bean).
INSERT INTO t_urlrulegroup (KeyID, UrlRuleGroupID, UrlRuleGroupName) VALUES ('b1c3e5a7d9f24b6c8e0a2c4e6a8b0d15', '1', '默认规则');
INSERT INTO t_urlrule (KeyID, UrlRuleGroupKeyID, UrlRuleName, UrlRuleDesc, UrlRuleExp) VALUES
 (MD5('rule.columnRule'), 'b1c3e5a7d9f24b6c8e0a2c4e6a8b0d15', 'columnRule', '栏目页规则', '/$R{ColumnID}/index.html'),
 (MD5('rule.templateRule'), 'b1c3e5a7d9f24b6c8e0a2c4e6a8b0d15', 'templateRule', '模板规则', '/templateresource'),
 (MD5('rule.webRule'), 'b1c3e5a7d9f24b6c8e0a2c4e6a8b0d15', 'webRule', '内容页规则', '/$R{ColumnID}/$R{Year}$R{Month}/$R{InfoSerial}.html'),
 (MD5('rule.imageRule'), 'b1c3e5a7d9f24b6c8e0a2c4e6a8b0d15', 'imageRule', '内容图片规则', '/$R{ColumnID}'),
 (MD5('rule.fileRule'), 'b1c3e5a7d9f24b6c8e0a2c4e6a8b0d15', 'fileRule', '内容附件规则', '/$R{ColumnID}'),
 (MD5('rule.videoRule'), 'b1c3e5a7d9f24b6c8e0a2c4e6a8b0d15', 'videoRule', '内容视频规则', '/$R{ColumnID}');
INSERT INTO t_site (KeyID, SiteID, SiteName, ParentID, TreePath, TreeLevel, SortID, UrlPrefix, DefaultSite, TemplateGroupKeyID, PCTemplet, InsertUserID, UrlRuleGroupKeyID) VALUES
 ('5d1e7a3c9b2f4e6a8c0d2f4b6a8c0e21', 'hlwz', '互联网站', '0', '/0/hlwz/', 1, 1, 'false', 'true', '372b1dfdab204181b9b4f943a8e926a6', 'index.html', 'admin', 'b1c3e5a7d9f24b6c8e0a2c4e6a8b0d15'),
 ('6e2f8b4d0c3a4f7b9d1e3a5c7b9d1f32', 'gszz', '公示专栏', '0', '/0/gszz/', 1, 2, 'true', 'false', '372b1dfdab204181b9b4f943a8e926a6', 'index.html', 'admin', 'b1c3e5a7d9f24b6c8e0a2c4e6a8b0d15'),
 ('7f3a9c5e1d4b4a8c0e2f4b6d8c0e2a43', 'sfb', '司法部', '0', '/0/sfb/', 1, 3, 'true', 'false', '372b1dfdab204181b9b4f943a8e926a6', 'index.html', 'admin', 'b1c3e5a7d9f24b6c8e0a2c4e6a8b0d15');
INSERT INTO t_column (KeyID, ColumnID, ColumnName, ColumnDisplayName, ColumnType, SiteID, ParentID, TreePath, TreeLevel, SortID, tstate, IsNavigation, TemplateGroupKeyID, ListTemplateGroupID, ArticleTemplateGroupID, UrlRuleGroupKeyID, PCListTemplet, PCArticleTemplet) VALUES
 ('8a4b0d6f2e5c4b9d1f3a5c7e9d1f3b54', 'tz', '通知', '通知', 'c85cbd21562a4dc0a8eb31b5cb47e5e2', 'gszz', '0', '/0/tz/', 1, 1, '启用', 'true', '372b1dfdab204181b9b4f943a8e926a6', '372b1dfdab204181b9b4f943a8e926a6', '372b1dfdab204181b9b4f943a8e926a6', 'b1c3e5a7d9f24b6c8e0a2c4e6a8b0d15', 'list.html', 'article.html'),
 ('9b5c1e7a3f6d4c0e2a4b6d8f0e2a4c65', 'gwyxw', '国务院新闻', '国务院新闻', 'c85cbd21562a4dc0a8eb31b5cb47e5e2', 'sfb', '0', '/0/gwyxw/', 1, 1, '启用', 'true', '372b1dfdab204181b9b4f943a8e926a6', '372b1dfdab204181b9b4f943a8e926a6', '372b1dfdab204181b9b4f943a8e926a6', 'b1c3e5a7d9f24b6c8e0a2c4e6a8b0d15', 'list.html', 'article.html');
INSERT INTO t_role_perm (roleid, permid, PermType, siteid) VALUES
 ('a0d2c4e6f8b04a1c8e2f4a6c8e0b2d41', 'hlwz', 'site', 'hlwz'),
 ('a0d2c4e6f8b04a1c8e2f4a6c8e0b2d41', 'gszz', 'site', 'gszz'),
 ('a0d2c4e6f8b04a1c8e2f4a6c8e0b2d41', 'sfb', 'site', 'sfb'),
 ('a0d2c4e6f8b04a1c8e2f4a6c8e0b2d41', 'tz', 'column', 'gszz'),
 ('a0d2c4e6f8b04a1c8e2f4a6c8e0b2d41', 'gwyxw', 'column', 'sfb');

-- Crawler run by the scheduled CrawlerJob (its KeyID is the job's data in quartz_data.xml): the news list of
-- the site that stubs/webhosts serves, into column tz of site gszz.
INSERT INTO t_crawler (KeyID, CrawlerName, CrawlerType, CrawlerMode, AccessURL, InfoLinkSelect, ReleaseTimeSelect, PageNum, SiteID, ColumnID) VALUES
 ('5e0c7a1b2d3f4e5a8b7c6d9e0f1a2b3c', '政务要闻采集', 'list', 'Jsoup', 'http://127.0.0.1:8990/news/index.html', 'ul.news li', 'span', 2, 'gszz', 'tz');
INSERT INTO t_crawlercolumn (KeyID, CrawlerID, SiteID, ColumnID, AccessURL, PageNum) VALUES
 ('6f1d8b2c3e4a5f6b9c8d7e0a1b2c3d4e', '5e0c7a1b2d3f4e5a8b7c6d9e0f1a2b3c', 'gszz', 'tz', 'http://127.0.0.1:8990/news/index.html', 2);
INSERT INTO t_crawlerfield (KeyID, CrawlerID, CrawlerFieldName, CrawlerFieldSelect) VALUES
 (MD5('crawler.title'), '5e0c7a1b2d3f4e5a8b7c6d9e0f1a2b3c', 'title', 'h1'),
 (MD5('crawler.releasetime'), '5e0c7a1b2d3f4e5a8b7c6d9e0f1a2b3c', 'releasetime', '.time'),
 (MD5('crawler.infosource'), '5e0c7a1b2d3f4e5a8b7c6d9e0f1a2b3c', 'infosource', '.source'),
 (MD5('crawler.content'), '5e0c7a1b2d3f4e5a8b7c6d9e0f1a2b3c', 'content', 'div.content');
