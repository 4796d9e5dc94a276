/*
 * Carries the message text that fetch, parse and normalizeUrl raise on failure.
 */
package pro.obvirio.app

class SubscriptionException(message: String) : Exception(message)
