package app.core.analytics

/** The app's analytics, as the push service holds it. */
class AnalyticsTracker
