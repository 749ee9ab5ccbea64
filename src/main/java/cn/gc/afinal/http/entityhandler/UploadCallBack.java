/*
 * Lets an upload body receive the EntityCallBack it reports progress to.
 */
package cn.gc.afinal.http.entityhandler;

public interface UploadCallBack {
	void setCallBack(EntityCallBack callBack);
}
