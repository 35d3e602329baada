/*
 * Supplies display text for CommandCode values. A package table pairs each of the eleven commands
 * with a key and default English label, and localizedLabel asks RuntimeCommandCodeLabels for the
 * current label. localizedRiskLabel picks a fixed warning key and text with a switch: read-only
 * commands get a no-confirmation message, and any command without its own case gets a generic
 * state-change warning.
 */
package com.weltetra.scannersdk.model;

import kotlin.Pair;

import kotlin.collections.MapsKt;

import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class CommandCodeKt {
    /**
     * Covers all eleven constants with a key and default text; it is package-private, so only code
     * in this package reads it directly.
     */
    static final Map<CommandCode, CommandCodeLabel> fallbackCommandCodeLabels = MapsKt.mapOf(new Pair(CommandCode.GET_INFO, new CommandCodeLabel("nsdk.command_code.get_info", "Refresh Info")), new Pair(CommandCode.GET_BATTERY_INFO, new CommandCodeLabel("nsdk.command_code.get_battery_info", "Get Battery")), new Pair(CommandCode.TRIGGER_SCAN, new CommandCodeLabel("nsdk.command_code.trigger_scan", "Trigger Scan")), new Pair(CommandCode.STOP_SCAN, new CommandCodeLabel("nsdk.command_code.stop_scan", "Stop Scan")), new Pair(CommandCode.BEEP, new CommandCodeLabel("nsdk.command_code.beep", "Ack Beep On")), new Pair(CommandCode.DISABLE_ACK_BEEP, new CommandCodeLabel("nsdk.command_code.disable_ack_beep", "Ack Beep Off")), new Pair(CommandCode.VIBRATE_ON, new CommandCodeLabel("nsdk.command_code.vibrate_on", "Vibrate On")), new Pair(CommandCode.VIBRATE_OFF, new CommandCodeLabel("nsdk.command_code.vibrate_off", "Vibrate Off")), new Pair(CommandCode.SCAN_EVENT, new CommandCodeLabel("nsdk.command_code.scan_event", "Scan Event")), new Pair(CommandCode.ACK, new CommandCodeLabel("nsdk.command_code.ack", "ACK")), new Pair(CommandCode.NACK, new CommandCodeLabel("nsdk.command_code.nack", "NACK")));

    /**
     * Resolves through the RuntimeCommandCodeLabels singleton on every call rather than reading
     * the table above; a null code throws before the lookup.
     */
    public static final CommandCodeLabel localizedLabel(CommandCode code) {
        Intrinsics.checkNotNullParameter(code, "<this>");
        return RuntimeCommandCodeLabels.INSTANCE.getLabel(code);
    }

    public static final CommandCodeRiskLabel localizedRiskLabel(CommandCode code) {
        Intrinsics.checkNotNullParameter(code, "<this>");
        // Only BEEP, DISABLE_ACK_BEEP, VIBRATE_ON, VIBRATE_OFF, GET_INFO and GET_BATTERY_INFO have
        // their own text; a new CommandCode constant falls to default unless a case is added.
        switch (code) {
            case BEEP:
                return new CommandCodeRiskLabel("nsdk.command_code_risk.this_enables_the_device_acknowledgment_beep_and_changes_feedback_behavior_immediately", "This enables the device acknowledgment beep and changes feedback behavior immediately.");
            case DISABLE_ACK_BEEP:
                return new CommandCodeRiskLabel("nsdk.command_code_risk.this_disables_the_device_acknowledgment_beep_and_changes_feedback_behavior_immediately", "This disables the device acknowledgment beep and changes feedback behavior immediately.");
            case VIBRATE_ON:
                return new CommandCodeRiskLabel("nsdk.command_code_risk.this_enables_vibration_feedback_and_changes_feedback_behavior_immediately", "This enables vibration feedback and changes feedback behavior immediately.");
            case VIBRATE_OFF:
                return new CommandCodeRiskLabel("nsdk.command_code_risk.this_disables_vibration_feedback_and_changes_feedback_behavior_immediately", "This disables vibration feedback and changes feedback behavior immediately.");
            // The two read commands share one case, so both return the same no-confirmation label.
            case GET_INFO:
            case GET_BATTERY_INFO:
                return new CommandCodeRiskLabel("nsdk.command_code_risk.this_is_a_read_only_action_and_should_not_trigger_a_danger_confirmation", "This is a read-only action and should not trigger a danger confirmation.");
            // Reached by TRIGGER_SCAN, STOP_SCAN, SCAN_EVENT, ACK and NACK, which all get the
            // generic state-change warning.
            default:
                return new CommandCodeRiskLabel("nsdk.command_code_risk.this_command_may_change_device_state_make_sure_the_test_device_can_safely_execute_it", "This command may change device state. Make sure the test device can safely execute it.");
        }
    }
}
