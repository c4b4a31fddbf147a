/*
 * Gives a SportPromoNotificationsProcessor its logger, draw and content APIs, date-time formatter
 * and news content mapper, one static call per dependency, on an instance the caller has already
 * created. The calls don't depend on each other, so they may run in any order, and a dependency
 * that is never set leaves its field unchanged.
 */
package se.dravotra.notifications.injectors;

import app.core.api.ContentApi;
import app.core.api.DrawApi;
import app.content.mapping.NewsContentMapper;
import se.dravotra.tools.formatting.DateTimeFormatter;
import se.dravotra.tools.logging.Logger;

/**
 * Field setters for SportPromoNotificationsProcessor. Each one writes straight into a
 * package-visible field with no null check.
 */
public final class NotificationReceiverInjector {
  public static void injectLogger(SportPromoNotificationsProcessor instance, Logger logger) {
    instance.logger = logger;
  }

  public static void injectDrawApi(SportPromoNotificationsProcessor instance, DrawApi drawApi) {
    instance.drawApi = drawApi;
  }

  public static void injectDateTimeFormatter(SportPromoNotificationsProcessor instance,
      DateTimeFormatter dateTimeFormatter) {
    instance.dateTimeFormatter = dateTimeFormatter;
  }

  public static void injectNewsContentMapper(SportPromoNotificationsProcessor instance,
      NewsContentMapper newsContentMapper) {
    instance.newsContentMapper = newsContentMapper;
  }

  public static void injectContentApi(SportPromoNotificationsProcessor instance,
      ContentApi contentApi) {
    instance.contentApi = contentApi;
  }
}
