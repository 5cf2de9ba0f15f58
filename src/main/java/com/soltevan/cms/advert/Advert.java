/*
 * Record model for table t_advert, keyed by keyid; dao runs queries.
 */
package com.soltevan.cms.advert;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;

@TableBind(tableName = "t_advert",pkName = "keyid")
public class Advert extends BaseModel<Advert>{
		public static final Advert dao = new Advert();
}
