/*
 * Tests the splash handler by opening it in a borderless 500x500 shell and examining the composite
 * it hands back as its progress monitor. assertDrawn compares rendered pixels against a reference
 * image and is shared with other tests.
 */
package com.ibm.zeus.product;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

public class SplashHandlerTest {

  static Composite openSplash() {
    Shell shell = new Shell(SWT.NO_TRIM);
    shell.setSize(500, 500);
    CustomSplashHandler handler = new CustomSplashHandler();
    handler.init(shell);
    shell.open();
    return (Composite) handler.getBundleProgressMonitor();
  }

  static void assertDrawn(String expected) {
    Composite content = openSplash();
    // Dispatch queued events until none remain, so the splash has painted before its pixels are
    // copied.
    while (content.getDisplay().readAndDispatch()) {
    }
    Image drawn = new Image(content.getDisplay(), 500, 400);
    GC gc = new GC(content);
    gc.copyArea(drawn, 0, 0);
    gc.dispose();
    Image wanted = new Image(content.getDisplay(), 500, 400);
    gc = new GC(wanted);
    gc.setBackground(content.getBackground());
    gc.fillRectangle(0, 0, 500, 400);
    gc.setForeground(content.getDisplay().getSystemColor(SWT.COLOR_WHITE));
    gc.setFont(new Font(content.getDisplay(), "Verdana", 12, SWT.BOLD)); //$NON-NLS-1$
    gc.drawText(expected, 45, 280, true);
    gc.dispose();
    // Raw pixel bytes are compared, so font, white colour and position (45, 280) must match what
    // the splash draws exactly.
    assertArrayEquals(wanted.getImageData().data, drawn.getImageData().data);
  }

  @Test
  public void placesProgressBarAndMessage() {
    Composite content = openSplash();
    // The bar spans y 420 to 440; the message starts 10 pixels lower at 450.
    assertEquals(new Rectangle(20, 420, 400, 20), content.getChildren()[0].getBounds());
    assertEquals(new Rectangle(20, 450, 400, 15), content.getChildren()[1].getBounds());
  }

  @Test
  public void drawsInstalledProductVersion() {
    assertDrawn("9.1.2 (v20241015)"); //$NON-NLS-1$
  }
}
