/*
 * Gives every test class that extends it a new Host built on Host.THEMES before each test, and
 * closes that Host after each test.
 */
package com.rentetro.colorlockscreen;

import org.junit.After;
import org.junit.Before;

/**
 * Each test starts with the theme server stand-in running and the app's server setting on it.
 */
public abstract class HostTest {
    protected Host host;

    @Before
    public void startHost() throws Exception {
        host = new Host(Host.THEMES);
    }

    @After
    public void closeHost() {
        host.close();
    }
}
