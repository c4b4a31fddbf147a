/*
 * Static setters that write the five dependencies of a SportJackpotNotificationProcessor straight
 * into its package-visible fields, one field per call, with no checks. Each call is independent,
 * so order doesn't matter, and any field that no call sets keeps its existing value. The jackpot
 * formatter goes into the field named jackpotUtil and the currency formatter into amountFormatter.
 */
package se.dravotra.notifications.injectors;

import app.core.api.DrawApi;
import app.content.mapping.JackpotFormatter;
import se.dravotra.tools.formatting.CurrencyFormatter;
import se.dravotra.tools.formatting.DateTimeFormatter;
import se.dravotra.tools.logging.Logger;

public final class NotificationControllerInjector {
  public static void injectDrawApi(SportJackpotNotificationProcessor instance, DrawApi drawApi) {
    instance.drawApi = drawApi;
  }

  public static void injectJackpotUtil(SportJackpotNotificationProcessor instance,
      JackpotFormatter jackpotUtil) {
    instance.jackpotUtil = jackpotUtil;
  }

  public static void injectLogger(SportJackpotNotificationProcessor instance, Logger logger) {
    instance.logger = logger;
  }

  public static void injectDateTimeFormatter(SportJackpotNotificationProcessor instance,
      DateTimeFormatter dateTimeFormatter) {
    instance.dateTimeFormatter = dateTimeFormatter;
  }

  public static void injectAmountFormatter(SportJackpotNotificationProcessor instance,
      CurrencyFormatter amountFormatter) {
    instance.amountFormatter = amountFormatter;
  }
}
