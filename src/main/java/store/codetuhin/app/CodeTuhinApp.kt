/*
 * Declares an Application subclass that adds no behaviour of its own.
 */
package store.codetuhin.app

import android.app.Application

class CodeTuhinApp : Application()
