/*
 * Static helpers that pass a tag and message to an SLF4J logger named by the tag, with both error
 * variants adding a NOTIFY_ADMIN marker. When logging throws, the message is dropped and
 * resetBBLoggers rebuilds the logback context using the context from ApplicationContext.get(), so
 * ApplicationContext must be initialised before any logging failure can be handled.
 */
package com.garvira.beanbag.androidsdk.common;

import android.content.Context;
import android.content.res.AssetManager;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.classic.spi.LoggerContextListener;
import ch.qos.logback.core.joran.spi.JoranException;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.slf4j.LoggerFactory;
import org.slf4j.MarkerFactory;

/**
 * It has functions to log the trace, debug, info, warn and error data of the
 * complete structure. If logging fails, the logback configuration is reloaded
 * from the assets folder.
 */

public class BBLogger {
  public static void trace(String tag, String msg) {
    try {
      LoggerFactory.getLogger(tag).trace(msg);
    } catch (Exception e) {
      resetBBLoggers(ApplicationContext.get());
    }
  }

  public static void debug(String tag, String msg) {
    try {
      LoggerFactory.getLogger(tag).debug(msg);
    } catch (Exception e) {
      resetBBLoggers(ApplicationContext.get());
    }
  }

  public static void info(String tag, String msg) {
    try {
      LoggerFactory.getLogger(tag).info(msg);
    } catch (Exception e) {
      resetBBLoggers(ApplicationContext.get());
    }
  }

  public static void warn(String tag, String msg) {
    try {
      LoggerFactory.getLogger(tag).warn(msg);
    } catch (Exception e) {
      resetBBLoggers(ApplicationContext.get());
    }
  }

  public static void error(String tag, String msg) {
    try {
      // Every error entry carries the NOTIFY_ADMIN marker, which logback configuration can filter
      // on.
      LoggerFactory.getLogger(tag).error(MarkerFactory.getMarker("NOTIFY_ADMIN"), msg);
    } catch (Exception e) {
      resetBBLoggers(ApplicationContext.get());
    }
  }

  public static void error(String tag, String msg, Throwable t) {
    try {
      LoggerFactory.getLogger(tag).error(MarkerFactory.getMarker("NOTIFY_ADMIN"), msg, t);
    } catch (Exception e) {
      resetBBLoggers(ApplicationContext.get());
    }
  }

  public static void resetBBLoggers(Context context) {
    // The cast assumes logback is the bound SLF4J implementation; the listener list is copied
    // before reset so the listeners can be reattached afterwards.
    LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
    List<LoggerContextListener> list = loggerContext.getCopyOfListenerList();
    loggerContext.reset();

    JoranConfigurator configurator = new JoranConfigurator();
    configurator.setContext(loggerContext);
    try {
      AssetManager assets = context.getAssets();
      // Reads the configuration from config/logger.xml in the app assets, and try-with-resources
      // closes the stream even if parsing fails.
      try (InputStream open = assets.open("config/logger.xml")) {
        configurator.doConfigure(open);
      }
      // Listeners are re-added only after a successful configure; on a parse or asset error the
      // stack trace is printed and the context stays reset without them.
      for (LoggerContextListener item : list) {
        loggerContext.addListener(item);
      }
    } catch (JoranException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
