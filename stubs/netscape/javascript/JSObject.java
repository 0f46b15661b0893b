/*
 * Stand-in for the browser Java Plug-in's netscape.javascript.JSObject (LiveConnect), which no
 * registry serves: just the members the applets call. The page's window is the window that holds
 * the applet; AppletPage, the stand-in page, is such a window.
 */
package netscape.javascript;

import java.applet.Applet;

import javax.swing.SwingUtilities;

public interface JSObject
{
   /** Calls the page's JavaScript function methodName with args. */
   Object call(String methodName, Object[] args);

   /** Returns the window of the page that holds applet. */
   public static JSObject getWindow(Applet applet)
   {
      // Gives the Swing window holding applet, not a browser's JavaScript window object.
      return (JSObject) SwingUtilities.getWindowAncestor(applet);
   }
}
