/*
 * Looks achievements up by the text of their string resource in any case, and maps an index back
 * to its resource id.
 */
package com.tordeno.dev.glwg2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AchievementEnumTest {
    @Test
    public void achievementsAreFoundByTheirIdInAnyCase() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String sirYesSir = activity.getString(R.string.achievement_sir_yes_sir);
        // The upper-cased name still finds entry 1, so the comparison ignores case.
        assertEquals(1, AchievementEnum.GetAchievementID(activity, sirYesSir.toUpperCase()));
        assertEquals(9, AchievementEnum.GetAchievementID(activity, activity.getString(R.string.achievement_five_bagger)));
        // Text that matches no achievement gives -1 rather than throwing.
        assertEquals(-1, AchievementEnum.GetAchievementID(activity, "no such achievement"));
        assertEquals(R.string.achievement_kills_x1000, AchievementEnum.GetAchievementResourceID(4));
    }
}
