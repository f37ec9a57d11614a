/*
 * Immutable value holder for a module's name, bn text, url and icon number.
 */
package store.codetuhin.app

data class Module(val name: String, val bn: String, val url: String, val icon: Int)
