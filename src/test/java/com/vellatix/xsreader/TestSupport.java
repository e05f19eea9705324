/*
 * Test helper that clears AppConfig's static appConfig field by reflection, so AppConfig no longer
 * holds the instance created in an earlier test.
 */
package com.vellatix.xsreader;

import com.vellatix.xsreader.app.AppConfig;

import java.lang.reflect.Field;

/** Test helper: AppConfig keeps the Context of its first call, so each test forgets it. */
public final class TestSupport {
    private TestSupport() {
    }

    public static void resetAppConfig() throws Exception {
        Field field = AppConfig.class.getDeclaredField("appConfig");
        field.setAccessible(true);
        field.set(null, null);
    }
}
