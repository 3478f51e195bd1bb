/*
 * Runs one HTTP POST as a Runnable and routes the result. With the screen-bound constructor, run
 * shows a loading screen, may hand control to a login form instead, sends the request, parses the
 * body with GcData, and then passes the parsed data to the controller's target screen, shows a
 * short loading screen before it, or shows a LoginResultScreen when an update is forced; failures
 * call showNetError. The background constructor only sends and parses. sendRequest fills
 * responseBody, and the screen path reads the body back through controller.loader.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;

public final class RequestTask implements Runnable {

   private Display display;
   private String url = null;
   private GameCanvas canvas;
   private ScreenController callback = null;
   private RequestParams request;
   public String responseBody = null;
   private boolean hasScreen = true;
   /**
    * Shared by all instances: the first screen-bound request made with a non-empty user id starts
    * one IdleThread.
    */
   private static boolean firstRequest = true;


   public RequestTask(String url, Display display, GameCanvas canvas, ScreenController callback, RequestParams request) {
      this.canvas = canvas;
      this.display = display;
      this.url = url;
      this.callback = callback;
      this.request = request;
      this.hasScreen = true;
   }

   public RequestTask(String url, RequestParams request) {
      this.url = url;
      this.request = request;
      this.hasScreen = false;
   }

   public final void run() {
      if(this.hasScreen) {
         RequestTask task = this;
         // Puts the canvas on the display before the loading screen is drawn when a switch is
         // still pending.
         if(task.canvas.fullScreenPending) {
            task.display.setCurrent(task.canvas);
            task.canvas.fullScreenPending = false;
         }

         task.canvas.setScreen(new LoadingScreen(task.canvas, task.display, "服务请求中"));
         task.canvas.repaint();
         // With the config enabled, no user id and imei "0", no request is sent; a login form is
         // shown and enabled is cleared so the next run does not redirect again.
         if(GameConfigLoader.enabled && GameConfigLoader.userId.equals("") && GameConfigLoader.imei.equals("0")) {
            ScreenController login = task.callback;
            login.display.setCurrent(new LoginForm(login.canvas, login.display));
            GameConfigLoader.enabled = false;
            return;
         }

         if(firstRequest && !GameConfigLoader.userId.equals("")) {
            (new IdleThread()).start();
            firstRequest = false;
         }

         // A status of 0, produced when sending or reading throws, also takes this branch.
         if(task.sendRequest() != HttpConnection.HTTP_OK) {
            task.callback.showNetError();
         } else {
            ScreenController controller = task.callback;
            GcData data;
            (data = new GcData(controller.loader.responseBody)).parse();
            if(controller.canvas.fullScreenPending) {
               controller.display.setCurrent(controller.canvas);
               controller.canvas.setFullScreenMode(true);
               controller.canvas.fullScreenPending = false;
            }

            // code is read from GcData after parsing; any value other than 200 shows the network
            // error even though HTTP returned 200.
            if(data.code == 200) {
               // When an update is forced, the result screen replaces the target screen regardless
               // of passesResponse.
               if(!GameConfigLoader.forceUpdate) {
                  if(controller.passesResponse) {
                     controller.screen.handleInput(data);
                  } else {
                     // Without a response to pass on, the screen is entered, a loading screen
                     // titled controller.title is shown for about one second, then the target
                     // screen replaces it.
                     controller.screen.onEnter();
                     controller.canvas.setScreen(new LoadingScreen(controller.canvas, controller.display, controller.title));
                     controller.canvas.repaint();

                     try {
                        Thread.sleep(1000L);
                     } catch (InterruptedException e) {
                     }
                  }

                  controller.canvas.setScreen(controller.screen);
                  controller.canvas.repaint();
               } else {
                  LoginResultScreen resultScreen;
                  (resultScreen = new LoginResultScreen(controller.canvas, controller.display)).handleInput(data);
                  controller.canvas.setScreen(resultScreen);
                  controller.canvas.repaint();
               }
            } else {
               controller.showNetError();
            }
         }
      } else {
         // Background requests ignore failures and show nothing.
         if(this.sendRequest() == HttpConnection.HTTP_OK) {
            (new GcData(this.responseBody)).parse();
         }
      }

   }

   /**
    * Returns the HTTP status, or 0 if sending or reading the body throws. The body is read and
    * decoded as UTF-8 only on 200. The connection is closed on every path.
    */
   private int sendRequest() {
      NetworkConnection connection;
      (connection = new NetworkConnection()).setParams(this.request);
      int status = 0;

      try {
         if((status = connection.sendPost(this.url, GameConfigLoader.connectionMode)) == HttpConnection.HTTP_OK) {
            InputStream input = connection.inputStream;
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];

            int read;
            // Copies the stream in 1024-byte chunks until read returns -1 at its end.
            while((read = input.read(chunk)) > 0) {
               buffer.write(chunk, 0, read);
            }

            // Set only on 200, so after a failure responseBody keeps its earlier value, null for a
            // new task.
            this.responseBody = new String(buffer.toByteArray(), "UTF-8");
         }
      } catch (Exception e) {
         status = 0;
      } finally {
         connection.close();
      }

      return status;
   }
}
