/*
 * Gift helpers. The static gift_type selects both the grant action and the display name, and
 * giveGift raises a counter and reports a stats event.
 */
package com.cn.quademex.plugin.cz;

import game.CGame;

import unnamed.GiftCounter;
import unnamed.StatsReporter;

public class Gift {

	public static int gift_type = 1;
	public static int gift_count = 0;

	public boolean isActGame() {
		return false;
	}

	public void activeBySms() {
	}

	/**
	 * 增加礼物数量并上报
	 * 
	 * @param count
	 */
	public static void giveGift(int count) {
		// count is added to GiftCounter.maxValue, not to gift_count, and exactly one event is
		// reported per call whatever count is.
		GiftCounter.maxValue += count;
		StatsReporter.save("LT_GDZW_PUB", 1);
	}

	/**
	 * 按当前 gift_type 发放礼物
	 * 
	 * @param giftType
	 */
	public void addGift(int giftType) {
		// Switches on the static gift_type, so only type 1 grants anything.
		switch (gift_type) {
		case 1:
			CGame.grantGift();
			break;
		default:
			break;
		}
	}

	/**
	 * String 获取礼物类型名称
	 */
	public String getGiftType() {
		String str = "";
		// Types 1 and 2 have their own names; any other value, including 0, gets the fallback
		// name.
		switch (gift_type) {
		case 1:
			str = "小金币";
			break;
		case 2:
			str = "水晶";
			break;
		default:
			str = "乐币";
		}
		return str;
	}
}
