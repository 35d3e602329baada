/*
 * A fixed set of three command names, held as strings, built once when the class loads.
 */
package app.bridge;

import kotlin.collections.SetsKt;

import java.util.Set;

public abstract class CommandAllowlist {

    public static final Set allowedCommands;

    static {
        allowedCommands = SetsKt.<String>setOf(new String[] { "executeTextCommand", "executeMasterCommand", "executeModuleParameterCommand" });
    }
}
