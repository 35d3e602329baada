/*
 * Event value wrapping one ConnectionState. equals compares the two states with ==, and hashCode
 * is the state's own hash, so it requires a non-null state.
 */
package app.scanner.session;

public final class State implements ScannerEvent {

    public final ConnectionState state;

    public State(ConnectionState state) {
        this.state = state;
    }

    @Override
    public final String toString() {
        return "State(state=" + this.state + ")";
    }

    @Override
    public final int hashCode() {
        return this.state.hashCode();
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return (other instanceof State) && this.state == ((State) other).state;
    }
}
