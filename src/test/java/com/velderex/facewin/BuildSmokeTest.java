package com.velderex.facewin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BuildSmokeTest {
    @Test
    public void appName() {
        assertEquals("FaceWin", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
