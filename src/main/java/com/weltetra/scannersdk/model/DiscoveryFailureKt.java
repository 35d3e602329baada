/*
 * Builds localization labels for discovery failures. Two overloads of localizedLabel map a
 * DiscoveryFailureCode or a BleScanIssue to a fixed key and fallback pair. localizedStatusLabel
 * reduces a whole DiscoveryFailure to one summary label by checking its code first, then its BLE
 * scan issue, then its recoverable flag. Each label pairs a key under a per-type prefix with
 * English text for use when no translation exists.
 */
package com.weltetra.scannersdk.model;

import kotlin.NoWhenBranchMatchedException;

import kotlin.jvm.internal.Intrinsics;

public final class DiscoveryFailureKt {
    /**
     * Returns the localization key (prefix `nsdk.discovery_failure_code.`) and English fallback
     * label for a {@link DiscoveryFailureCode}.
     */
    public static final DiscoveryFailureCodeLabel localizedLabel(DiscoveryFailureCode code) {
        Intrinsics.checkNotNullParameter(code, "<this>");
        switch (code) {
            case BLE_ADAPTER_DISABLED:
                // Key suffixes do not always follow the constant names; for example,
                // BLE_ADAPTER_DISABLED uses bluetooth_disabled. Renaming a constant therefore
                // leaves its key unchanged, and changing a key means editing the string here.
                return new DiscoveryFailureCodeLabel("nsdk.discovery_failure_code.bluetooth_disabled", "Bluetooth disabled");
            case BLE_SCANNER_UNAVAILABLE:
                return new DiscoveryFailureCodeLabel("nsdk.discovery_failure_code.scanner_unavailable", "Scanner unavailable");
            case BLE_FILTERED_SCAN_FAILED:
                return new DiscoveryFailureCodeLabel("nsdk.discovery_failure_code.filtered_scan_failed", "Filtered scan failed");
            case BLE_FILTERED_SCAN_FALLBACK_FAILED:
                return new DiscoveryFailureCodeLabel("nsdk.discovery_failure_code.filtered_scan_fallback_failed", "Filtered scan fallback failed");
            case BLE_UNFILTERED_SCAN_FAILED:
                // The unfiltered scan is presented as the fallback scan, in both the key suffix
                // fallback_scan_failed and the text "Fallback scan failed".
                return new DiscoveryFailureCodeLabel("nsdk.discovery_failure_code.fallback_scan_failed", "Fallback scan failed");
            case BLE_PERMISSION_DENIED:
                return new DiscoveryFailureCodeLabel("nsdk.discovery_failure_code.permission_denied", "Bluetooth permission denied");
        }
        throw new NoWhenBranchMatchedException();
    }

    /**
     * Returns the localization key (prefix `nsdk.ble_scan_issue.`) and English fallback label for
     * a {@link BleScanIssue}.
     */
    public static final BleScanIssueLabel localizedLabel(BleScanIssue issue) {
        Intrinsics.checkNotNullParameter(issue, "<this>");
        // Keys are again chosen independently of the constant names, e.g. INTERNAL_ERROR uses
        // platform_internal_error and THROTTLED uses scan_requests_throttled.
        switch (issue) {
            case ALREADY_STARTED:
                return new BleScanIssueLabel("nsdk.ble_scan_issue.scan_already_started", "Scan already started");
            case REGISTRATION_FAILED:
                return new BleScanIssueLabel("nsdk.ble_scan_issue.scanner_registration_failed", "Scanner registration failed");
            case INTERNAL_ERROR:
                return new BleScanIssueLabel("nsdk.ble_scan_issue.platform_internal_error", "Platform internal error");
            case FEATURE_UNSUPPORTED:
                return new BleScanIssueLabel("nsdk.ble_scan_issue.scan_feature_unsupported", "Scan feature unsupported");
            case OUT_OF_HARDWARE_RESOURCES:
                return new BleScanIssueLabel("nsdk.ble_scan_issue.out_of_hardware_resources", "Out of hardware resources");
            case THROTTLED:
                return new BleScanIssueLabel("nsdk.ble_scan_issue.scan_requests_throttled", "Scan requests throttled");
            case UNKNOWN:
                return new BleScanIssueLabel("nsdk.ble_scan_issue.unknown_platform_scan_error", "Unknown platform scan error");
        }
        // Reached only if the issue matches none of the seven cases above.
        throw new NoWhenBranchMatchedException();
    }

    /**
     * Returns the localization key (prefix `nsdk.discovery_failure_status.`) and English fallback
     * label summarizing a discovery failure: the failure code is checked first, then the BLE scan
     * issue, then whether the failure is recoverable.
     */
    public static final DiscoveryFailureStatusLabel localizedStatusLabel(DiscoveryFailure failure) {
        Intrinsics.checkNotNullParameter(failure, "<this>");
        // The code is checked before the scan issue, so a failure with code BLE_PERMISSION_DENIED
        // is labelled permission denied even if its scan issue is THROTTLED. Only three codes get
        // their own status; the three scan-failure codes fall through to the checks below.
        if (failure.getCode() == DiscoveryFailureCode.BLE_ADAPTER_DISABLED) {
            return new DiscoveryFailureStatusLabel("nsdk.discovery_failure_status.bluetooth_disabled", "Bluetooth disabled");
        } else if (failure.getCode() == DiscoveryFailureCode.BLE_SCANNER_UNAVAILABLE) {
            return new DiscoveryFailureStatusLabel("nsdk.discovery_failure_status.scanner_unavailable", "Scanner unavailable");
        } else if (failure.getCode() == DiscoveryFailureCode.BLE_PERMISSION_DENIED) {
            return new DiscoveryFailureStatusLabel("nsdk.discovery_failure_status.permission_denied", "Bluetooth permission denied");
        } else if (failure.getBleScanIssue() == BleScanIssue.FEATURE_UNSUPPORTED) {
            return new DiscoveryFailureStatusLabel("nsdk.discovery_failure_status.discovery_feature_unsupported", "Discovery feature unsupported");
        } else if (failure.getBleScanIssue() == BleScanIssue.OUT_OF_HARDWARE_RESOURCES) {
            return new DiscoveryFailureStatusLabel("nsdk.discovery_failure_status.ble_scan_resources_exhausted", "BLE scan resources exhausted");
        } else if (failure.getBleScanIssue() == BleScanIssue.THROTTLED) {
            return new DiscoveryFailureStatusLabel("nsdk.discovery_failure_status.discovery_throttled", "Discovery throttled");
        } else if (failure.getRecoverable()) {
            return new DiscoveryFailureStatusLabel("nsdk.discovery_failure_status.discovery_downgraded_to_fallback_mode", "Discovery downgraded to fallback mode");
        } else {
            // Catch-all for failures that are not recoverable and have no more specific code or
            // scan issue.
            return new DiscoveryFailureStatusLabel("nsdk.discovery_failure_status.discovery_failed", "Discovery failed");
        }
    }
}
