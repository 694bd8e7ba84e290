/*
 * Maps achievements between three forms: enum ordinals, Android string resource IDs, and the text
 * of those resources. GetAchievementID resolves each constant's resource text through the Activity
 * and compares it with the given id, ignoring case; the int overload turns an ordinal back into
 * its constant.
 */
package com.tordeno.dev.glwg2;

import android.app.Activity;

class AchievementEnum 
{
	private enum ACHIEVEMENTS
	{
		ACH_CAMPAIGN_COMPLETE, 
		ACH_FIRST_SERGEANT, 
		ACH_BEHEMOTH_TAKEDOWN, 
		ACH_KILLS_100, 
		ACH_KILLS_1000, 
		ACH_SNIPER_SCHOOL, 
		ACH_MILLIONAIRE, 
		ACH_DOUBLE_BAGGER, 
		ACH_TRIPLE_BAGGER, 
		ACH_FIVE_BAGGER
	}
	
	/**
	 * Returns the first matching constant's ordinal, which the int overload accepts, or -1 when no
	 * resource text matches.
	 */
	public static int GetAchievementID(Activity parent, String id)
	{
		for(ACHIEVEMENTS a : ACHIEVEMENTS.values())
		{
			if(id.compareToIgnoreCase(parent.getString(GetAchievementResourceID(a))) == 0)
			{
				return a.ordinal();
			}
		}
		return -1;
	}	
	
	/**
	 * The id must be in 0 to 9 (ten constants), or indexing values() throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int GetAchievementResourceID(int id)
	{
		return GetAchievementResourceID(ACHIEVEMENTS.values()[id]);
	}
	
	public static int GetAchievementResourceID(ACHIEVEMENTS id)
	{
		switch (id)
		{
			case ACH_CAMPAIGN_COMPLETE:
				return R.string.achievement_campaign_complete;
			case ACH_FIRST_SERGEANT:
				return R.string.achievement_sir_yes_sir;
			case ACH_BEHEMOTH_TAKEDOWN:
				return R.string.achievement_behemoth_takedown;
			case ACH_KILLS_100:
				return R.string.achievement_kills_x100;
			case ACH_KILLS_1000:
				return R.string.achievement_kills_x1000;
			case ACH_SNIPER_SCHOOL:
				return R.string.achievement_sniper_school;
			case ACH_MILLIONAIRE:
				return R.string.achievement_millionaire;
			case ACH_DOUBLE_BAGGER:
				return R.string.achievement_double_bagger;
			case ACH_TRIPLE_BAGGER:
				return R.string.achievement_triple_bagger;
			case ACH_FIVE_BAGGER:
				return R.string.achievement_five_bagger;
			default:
				return 0; 
		}
	}
}
