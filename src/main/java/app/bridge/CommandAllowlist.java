package app.bridge;

import kotlin.collections.SetsKt;

import java.util.Set;

public abstract class CommandAllowlist {

    public static final Set allowedCommands;

    static {
        Set _result;
        // A fixed set of three command names, built once when the class loads.
        _result = SetsKt.<String>setOf(new String[] { "executeTextCommand", "executeMasterCommand", "executeModuleParameterCommand" });
        allowedCommands = _result;
    }
}
