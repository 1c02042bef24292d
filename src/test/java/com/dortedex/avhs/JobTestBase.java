package com.dortedex.avhs;

import com.dortedex.avhs.storage.AccountsPrefsHelper;
import com.dortedex.avhs.storage.SessionPrefsHelper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ActivityHost;
import standin.HostingServiceStandIn;

/** What the job tests share: the stand-in service of the class, and each test a host with no saved account. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    protected static HostingServiceStandIn service;
    protected ActivityHost host;
    /** The service's address as the user types it. */
    protected String address;

    @BeforeClass
    public static void startService() throws Exception {
        service = HostingServiceStandIn.start(0);
    }

    @AfterClass
    public static void stopService() {
        service.stop();
    }

    @Before
    public void startWithNoSavedAccount() {
        // the preference singletons outlive a test method
        SessionPrefsHelper.getInstance().clearAsync();
        AccountsPrefsHelper.getInstance().clearAsync();
        host = new ActivityHost(RuntimeEnvironment.getApplication());
        address = "localhost:" + service.getPort();
    }
}
