/*
 * Sets up the startup splash screen: after the base handler is set up, init places the progress
 * bar and message area, sets the message color and adds a paint listener that draws a version
 * string. The version comes first from the installed p2 profile's product unit and then from the
 * branding bundle's own version, or is empty if neither is found. The string is built once during
 * init and then captured by the listener, so repaints never query p2 again.
 */
package com.ibm.zeus.product;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.Version;
import org.eclipse.equinox.p2.operations.ProvisioningSession;
import org.eclipse.equinox.p2.query.IQuery;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.ui.ProvisioningUI;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.branding.IProductConstants;
import org.eclipse.ui.splash.BasicSplashHandler;

/**
 * This class paints the Eclipse startup splash screen, positions the progress
 * bar and startup message, and draws the product version on the splash screen.
 */
@SuppressWarnings("restriction")
public class CustomSplashHandler extends BasicSplashHandler {

  static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft 5655EX1 " + //$NON-NLS-1$
                                  "(c) Copyright Examplesoft Corp. 2009, 2024 All Rights Reserved. " + //$NON-NLS-1$
                                  "US Government Users Restricted Rights - " + //$NON-NLS-1$
                                  "Use, duplication or disclosure restricted by GSA ADP Schedule " + //$NON-NLS-1$
                                  "Contract with Examplesoft Corp."; //$NON-NLS-1$

  /**
   * The logger is named after the package, so it shares the logging configuration set for that
   * package.
   */
  private static final Logger LOGGER = Logger
      .getLogger(CustomSplashHandler.class.getPackage().getName());

  /**
   * Only an installable unit whose id equals this string exactly supplies the p2 version.
   */
  private static final String PRODUCT_ID = "com.ibm.zeus.product"; //$NON-NLS-1$

  @Override
  public void init(Shell splash) {
    // The base handler runs first so that it holds the splash shell before the rectangles, color
    // and content below are applied.
    super.init(splash);

    IProduct product = Platform.getProduct();

    // Without a product the message property cannot be read, so setup stops here: no progress bar,
    // message area, color or version text is set.
    if (product == null) {
      LOGGER.logp(Level.SEVERE, CustomSplashHandler.class.getName(), "init", //$NON-NLS-1$
          "No product found"); //$NON-NLS-1$
      return;
    }

    // retrieve the message Rectangle
    String messageRectangleString = product.getProperty(IProductConstants.STARTUP_MESSAGE_RECT);

    // The progress bar geometry is fixed and no product property overrides it.
    int pbX = 20;
    int pbY = 450;
    int pbWidth = 400;
    int pbHeight = 15;

		// These defaults apply only when the product property is absent or cannot be parsed as
		// "x,y,width,height".
		int messageXPos = 45;
		int messageYPos = 35;
		int messageWidth = 300;
		int messageHeight = 20;

    setProgressRect(new Rectangle(pbX, pbY, pbWidth, pbHeight));
		
		Rectangle messageRect = StringConverter.asRectangle( messageRectangleString, new Rectangle( messageXPos, messageYPos, messageWidth, messageHeight ) );
		setMessageRect(messageRect);

		// The channels are split out of the packed value: red 0xD2 = 210, green 0xD7 = 215, blue
		// 0xFF = 255.
		int foregroundColorInteger = 0xD2D7FF;
		setForeground( new RGB( ( foregroundColorInteger & 0xFF0000 ) >> 16, ( foregroundColorInteger & 0x00FF00 ) >> 8, ( foregroundColorInteger & 0x0000FF ) ) );

    // The value is final so the anonymous listener can capture it.
    final String vrmfValue = buildVRMF();

		getContent().addPaintListener( new PaintListener() {
			public void paintControl( PaintEvent e ) {
	    e.gc.setForeground( Display.getCurrent().getSystemColor( SWT.COLOR_WHITE ) );
	    e.gc.setFont(new Font(e.display, "Verdana", 12, SWT.BOLD)); //$NON-NLS-1$
				// The text is drawn at (45, 280) with a transparent background, so the splash
				// image shows through.
				e.gc.drawText( vrmfValue, 45, 280, true );
			}
    });
  }

  /**
   * A usable p2 product version takes precedence, then the bundle version, then an empty string.
   */
  private String buildVRMF() {
    Version productVersion = getProductVersion();

    if (productVersion != null) {
      // For example, p2 version 2.1.7.abc yields segments 2, 1, 7 and "abc"; the fourth segment is
      // turned into text whatever its type.
      if (productVersion.getSegmentCount() >= 4) {
        Comparable<?> major = productVersion.getSegment(0);
        Comparable<?> minor = productVersion.getSegment(1);
        Comparable<?> micro = productVersion.getSegment(2);
        Comparable<?> qualifier = productVersion.getSegment(3);

        // If any of the first three segments is not an Integer, the method falls through to the
        // bundle version.
        if (major instanceof Integer && minor instanceof Integer && micro instanceof Integer) {
          return buildVRMF((Integer) major, (Integer) minor, (Integer) micro,
              String.valueOf(qualifier));
        }
      }
    }

    // This fallback reads the version of the bundle returned by Activator.getDefault().
    org.osgi.framework.Version brandingVersion = Activator.getDefault().getBundle().getVersion();

    if (brandingVersion != null) {
      return buildVRMF(brandingVersion.getMajor(), brandingVersion.getMinor(),
          brandingVersion.getMicro(), brandingVersion.getQualifier());
    }

    return ""; //$NON-NLS-1$
  }

  /**
   * Only the last two digits of micro are kept: (5, 1, 1203, "x") gives "5.1.3 (x)", because 1203
   * % 100 = 3.
   */
  private static String buildVRMF(int major, int minor, int micro, String qualifier) {
    return new StringBuilder().append(major).append(".") //$NON-NLS-1$
        .append(minor).append(".") //$NON-NLS-1$
        .append(micro % 100).append(" (").append(qualifier).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }

  /**
   * Each missing link in the chain returns null, which makes buildVRMF fall back to the bundle
   * version.
   */
  private Version getProductVersion() {
    ProvisioningUI provisioningUI = ProvisioningUI.getDefaultUI();

    if (provisioningUI == null) {
      return null;
    }

    String profileId = provisioningUI.getProfileId();
    ProvisioningSession session = provisioningUI.getSession();

    if (profileId != null && session != null) {
      IProvisioningAgent provisioningAgent = session.getProvisioningAgent();

      if (provisioningAgent == null) {
        return null;
      }

      IProfileRegistry registry = (IProfileRegistry) provisioningAgent
          .getService(IProfileRegistry.SERVICE_NAME);

      if (registry == null) {
        return null;
      }

      IProfile profile = registry.getProfile(profileId);

      if (profile == null) {
        return null;
      }

      // The query returns the units marked as products, and the first one whose id matches wins.
      IQuery<IInstallableUnit> iuProductQuery = QueryUtil.createIUProductQuery();

      IQueryResult<IInstallableUnit> result = profile.query(iuProductQuery, null);

      if (result == null) {
        return null;
      }

      Iterator<IInstallableUnit> iterator = result.iterator();
      while (iterator.hasNext()) {
        IInstallableUnit productIU = iterator.next();
        if (PRODUCT_ID.equals(productIU.getId())) {
          return productIU.getVersion();
        }
      }
    }

    // Null is also returned when there is no profile id or session, or when no product unit
    // matches.
    return null;
  }
}
