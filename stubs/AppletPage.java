/*
 * Stand-in for the browser and the HTML page that embedded the applets: no browser runs applets
 * any more. It creates an applet, hands it its <param> values, shows it in a window and plays the
 * page's script.
 *
 *   AppletPage kxyhexed PARAM [name=value ...]   the editor; LoadCheck loads PARAM
 *   AppletPage kxyhexdump VALUE MODE CCSID       the dump of VALUE
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import netscape.javascript.JSObject;

public class AppletPage extends JFrame implements JSObject, AppletStub
{
   private final Map<String,String> params = new HashMap<>();
   private final Applet applet;
   private final String data;

   /** Puts applet on the page with the name=value params, then calls its init() and start(). */
   public AppletPage(Applet applet, String data, String... pairs)
   {
      super(applet.getClass().getName());
      this.applet = applet;
      this.data = data;
      for (String pair : pairs)
      {
         int i = pair.indexOf('=');
         params.put(pair.substring(0,i), pair.substring(i+1));
      }
      setDefaultCloseOperation(EXIT_ON_CLOSE);
      applet.setStub(this);
      add(applet, BorderLayout.CENTER);
      applet.init();
      applet.start();
   }

   /** The page's script: LoadCheck loads the page's data into the editor. */
   public Object call(String methodName, Object[] args)
   {
      // Only LoadCheck is played, and args are ignored; a real JSObject.call runs whichever page
      // function is named.
      if (methodName.equals("LoadCheck"))
         ((kxyhexed) applet).performConversion(data);
      return null;
   }

   public String getParameter(String name)
   {
      return params.get(name);
   }

   public boolean isActive()
   {
      return isVisible();
   }

   /**
    * Null here, unlike a browser, which gives the page's URL.
    */
   public URL getDocumentBase()
   {
      return null;
   }

   public URL getCodeBase()
   {
      return null;
   }

   public AppletContext getAppletContext()
   {
      return null;
   }

   public void appletResize(int width, int height)
   {
   }

   public static void main(String[] a) throws Exception
   {
      SwingUtilities.invokeAndWait(() ->
      {
         AppletPage page;
         if (a[0].equals("kxyhexed"))
         {
            kxyhexed ed = new kxyhexed();
            page = new AppletPage(ed, a[1], Arrays.copyOfRange(a, 2, a.length));
            // the form's button
            JButton button = new JButton("Return result to form");
            button.addActionListener(e ->
            {
               ed.getValues();
               System.out.println(ed.getValue1());
               System.out.println(ed.getValue2());
               System.out.println(ed.getValue3());
            });
            page.add(button, BorderLayout.SOUTH);
         }
         else
         {
            kxyhexdump dump = new kxyhexdump();
            page = new AppletPage(dump, null);
            dump.setTextAreaValue(a[1], a[2], a[3]);
         }
         page.pack();
         page.setVisible(true);
      });
   }
}
