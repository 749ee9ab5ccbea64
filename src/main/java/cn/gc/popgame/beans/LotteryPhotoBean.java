/*
 * Pairs a gift_id with an img string, and LotteryBean holds a list of these.
 */
package cn.gc.popgame.beans;

public class LotteryPhotoBean {
	
	String gift_id,img;

	public String getGift_id() {
		return gift_id;
	}

	public void setGift_id(String gift_id) {
		this.gift_id = gift_id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
	
	
	
}
