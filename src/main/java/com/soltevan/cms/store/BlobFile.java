/*
 * Maps the t_blobfile table, keyed by keyid, and exposes a shared dao instance for queries.
 */
package com.soltevan.cms.store;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;

@TableBind(tableName = "t_blobfile", pkName = "keyid")
public class BlobFile extends BaseModel<BlobFile>
{
	public static final BlobFile dao = new BlobFile();
}
