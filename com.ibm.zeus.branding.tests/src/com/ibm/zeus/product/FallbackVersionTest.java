/*
 * Checks that the splash draws this bundle's own version as major.minor.micro followed by the
 * qualifier in parentheses.
 */
package com.ibm.zeus.product;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Version;

public class FallbackVersionTest {

  @Test
  public void drawsBrandingBundleVersion() {
    Version v = Activator.getDefault().getBundle().getVersion();
    SplashHandlerTest.assertDrawn(String.format("%d.%d.%d (%s)", v.getMajor(), v.getMinor(), //$NON-NLS-1$
        v.getMicro(), v.getQualifier()));
  }
}
