/*
 * Runs one banner-ad refill pass on a background thread and reports the result to a shared Handler
 * as a message code. A queue that already holds three or more items gets 200 straight away.
 * Otherwise the thread posts a request built from DeviceInfo, location data and the stored last
 * position, then parses the returned head. It takes the ad body from FileCache when a cached copy
 * is found, or downloads it and caches it. A queued ad gives 200, a head with id -2 gives 400 with
 * its show time, and everything else, including any exception, gives 300. handler, paramProvider
 * and appContext must be set before start().
 */
package com.selrafen;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public final class FreshAdThread extends Thread
{
  private static String logTag = "requestfreshad";
  /**
   * Set at the start of run() and cleared in finally, so it is true only while a pass is running,
   * early returns included.
   */
  public static boolean running = false;
  public static LocationTracker paramProvider;
  private final int queueLimit = 100;
  public static Handler handler;
  public static Context appContext;

  /**
   * Posts to the shared handler, so the result is dealt with on that handler's thread, not on this
   * worker thread.
   */
  private static void sendMessage(Message message)
  {
    Util.log(logTag, "sendMessage(int what) -- the what is:" + message.what);

    handler.sendMessage(message);
  }

  @Override
  public final void run()
  {
    running = true;
    Util.log(logTag, "run() AdQueue.size():" + AdQueue.size());
    try
    {
      // the queue already holds enough ads
      if (AdQueue.size() >= 3)
      {
        Util.log(logTag, "run() -- this will send success message");
        sendMessage(handler.obtainMessage(200));
        return;
      }

      Util.log(logTag, "run() -- AdQueue.size() < 3");
      AdHead adHead = null;
      String logPrefix = "requestAdFromServer() -- ";

      Util.log(logTag, logPrefix);
      Util.log(logTag, logPrefix + "requestHead...");

      String adBody = "";

      Util.log(logTag, "getParamters()");

      // Index 0 is cast to a byte and stored as os, index 1 is used as latitude and index 2 as
      // longitude.
      double[] locationData = paramProvider.getLocationData();

      AdRequest request = new AdRequest();

      request.setSlot(DeviceInfo.slot);

      request.setTimestamp(DeviceInfo.timestamp);

      request.setBody(DeviceInfo.model);

      request.resetState();

      request.setAppId(DeviceInfo.appId);

      request.setDeviceId(DeviceInfo.release);

      request.setNetType(DeviceInfo.networkType);

      request.setPlatform(DeviceInfo.platform);

      request.setOs((byte)locationData[0]);

      request.setLatitude(locationData[1]);

      request.setLongitude(locationData[2]);

      // A fresh install has no stored value and keeps -1; a non-numeric one throws here, and the
      // catch reports 300.
      String lastPosition = Util.getPreference(appContext, "lastposition");
      if (lastPosition != null)
        request.setLastPosition(Integer.parseInt(lastPosition));

      String url = AdConfig.serviceUrl + "/AdShowService.asmx/GetAd2";

      String requestBody = Util.buildRequestBody(request);

      InputStream headStream = HttpUtil.postRaw(url, requestBody);

      if (headStream == null)
      {
        Util.info(logTag, logPrefix + "Enqueue requestHead...null");
      }
      else
      {
        Util.info(logTag, logPrefix + "Enqueue requestHead success !!");

        String headStr = Util.readStream(headStream);

        adHead = AdParser.parseHead(headStr);

        // A negative ad id is recorded and means there is no usable ad. With -2 the pass stops
        // with 400. Any other negative id drops the head, so adBody stays empty and 300 is sent
        // below.
        if ((adHead != null) && (adHead.getAdId() < 0))
        {
          Util.log(logTag, logPrefix + "adHead.getAdId():" + adHead.getAdId());

          Util.recordAdId(adHead.getAdId());

          if (adHead.getAdId() == -2)
          {
            Message message = new Message();

            message.what = 400;

            message.obj = adHead.getShowTime();

            sendMessage(message);

            return;
          }

          adHead = null;
        }

        if (adHead != null)
        {
          // Replaces the title with a cache key built from the body URI. The key is used both for
          // the FileCache lookup and, with ".ad" added, as the name of the file written on a
          // download.
          adHead.setTitle(Util.toCacheKey(adHead.getUri()));

          adHead.setName("");

          File cachedFile = FileCache.find(String.valueOf(adHead.getTitle()));

          if (cachedFile != null)
          {
            adBody = Util.readFile(appContext, cachedFile.getName());

            // Each cache hit sets the file's modification time to the current time.
            cachedFile.setLastModified(System.currentTimeMillis());

            Util.log(logTag, logPrefix + " ad from log file..." + adHead.getAdId());
          }
          else
          {
            String bodyUri = adHead.getUri().trim();

            InputStream bodyStream = HttpUtil.getRequest(bodyUri);

            if (bodyStream != null)
            {
              adBody = Util.readStream(bodyStream);

              String fileName = adHead.getTitle() + ".ad";

              // The file name is reserved in FileCache before the body is written under that name.
              FileCache.reserve(fileName);

              Util.writeFile(appContext, fileName, adBody);

              Util.log(logTag, logPrefix + " ad from server..." + adHead.getAdId());
            }
            else
            {
              Util.log(logTag, logPrefix + " requestBody...null");
            }
          }
        }
      }

      // adBody is still empty when the head request returned null, the head was dropped, or the
      // body download returned null, and all three cases end in 300.
      if (adBody.trim().equals(""))
      {
        Util.info(logTag, logPrefix + " the adBodyStr is null ! the request is failed");

        sendMessage(handler.obtainMessage(300));
      }
      else
      {
        Util.log(logTag, logPrefix + " adBodyStr is not null !");

        // adHead is not null here, because a body is only ever filled after a head has been kept.
        Util.savePreference(appContext, "lastposition", String.valueOf(adHead.getLastPosition()));

        if ((adHead.getName().equalsIgnoreCase("def")) && 
          (AdQueue.size() > 0))
        {
          sendMessage(handler.obtainMessage(200));

          Util.recordAdId(adHead.getAdId());
        }
        else
        {
          // A null result from parseBody is the only failure on this path, and nothing is queued
          // or recorded in that case.
          List adItems = AdParser.parseBody(adBody);

          if (adItems != null)
          {
            AdQueue.enqueue(new QueueItem(adHead, adItems));

            Util.log(logTag, logPrefix + " Enqueue..." + String.valueOf(adHead.getAdId()) + ".." + String.valueOf(AdQueue.size()));

            sendMessage(handler.obtainMessage(200));

            Util.recordAdId(adHead.getAdId());
          }
          else
          {
            Util.info(logTag, logPrefix + " the request is failed!!");

            sendMessage(handler.obtainMessage(300));
          }
        }
      }
    }
    catch (Exception e)
    {
      // Any exception reports 300, for example a stored position that is not a number or a failure
      // while reading a stream.
      sendMessage(handler.obtainMessage(300));
    }
    finally
    {
      running = false;
    }
  }
}
