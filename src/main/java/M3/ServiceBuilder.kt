/*
 * Bundles a Context, an id generator and a clock.
 */
package M3

import S4.IdGenerator
import android.content.Context
import z3.Clock

class ServiceBuilder(val context: Context, val idGenerator: IdGenerator, val clock: Clock)
