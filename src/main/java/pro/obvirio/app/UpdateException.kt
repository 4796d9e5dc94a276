/*
 * Exception subclass that carries only a message string, with nothing more.
 */
package pro.obvirio.app

class UpdateException(message: String) : Exception(message)
