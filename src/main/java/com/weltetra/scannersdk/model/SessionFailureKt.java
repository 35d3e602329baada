/*
 * Turns transport failure issues into two kinds of label: a specific one per issue and a coarser
 * status label. localizedLabel gives each of the eleven handled issue constants its own key and
 * text, and throws NoWhenBranchMatchedException otherwise. localizedStatusLabel folds issues into
 * three status groups and has no failing branch.
 */
package com.weltetra.scannersdk.model;

import kotlin.NoWhenBranchMatchedException;

public final class SessionFailureKt {
   public static final TransportIssueLabel localizedLabel(TransportIssue issue) {
      switch (issue) {
         case BLE_SERVICE_DISCOVERY_START_FAILED:
            return new TransportIssueLabel("nsdk.transport_failure_code.service_discovery_did_not_start", "Service discovery did not start");
         case BLE_SERVICE_DISCOVERY_FAILED:
            return new TransportIssueLabel("nsdk.transport_failure_code.service_discovery_failed", "Service discovery failed");
         case BLE_NOTIFY_SERVICE_MISSING:
            return new TransportIssueLabel("nsdk.transport_failure_code.notify_service_missing", "Notify service missing");
         case BLE_NOTIFY_CHARACTERISTIC_MISSING:
            return new TransportIssueLabel("nsdk.transport_failure_code.notify_characteristic_missing", "Notify characteristic missing");
         case BLE_NOTIFICATION_ENABLE_FAILED:
            return new TransportIssueLabel("nsdk.transport_failure_code.enabling_notifications_failed", "Enabling notifications failed");
         case BLE_NOTIFY_DESCRIPTOR_MISSING:
            return new TransportIssueLabel("nsdk.transport_failure_code.notify_descriptor_missing", "Notify descriptor missing");
         case BLE_NOTIFY_DESCRIPTOR_WRITE_FAILED:
            return new TransportIssueLabel("nsdk.transport_failure_code.notify_descriptor_write_failed", "Notify descriptor write failed");
         case CONNECTION_TIMEOUT:
            return new TransportIssueLabel("nsdk.transport_failure_code.connection_timeout", "Connection timeout");
         case BLE_GATT_FAILURE:
            return new TransportIssueLabel("nsdk.transport_failure_code.platform_gatt_failure", "Platform GATT failure");
         case PLATFORM_ERROR:
            return new TransportIssueLabel("nsdk.transport_failure_code.platform_connection_status_error", "Platform connection status error");
         case UNKNOWN:
            return new TransportIssueLabel("nsdk.transport_failure_code.unknown_transport_error", "Unknown transport error");
         // Reached only by an issue constant that none of the cases above name.
         default:
            throw new NoWhenBranchMatchedException();
      }
   }

   public static final TransportFailureStatusLabel localizedStatusLabel(TransportIssue issue) {
      // The seven BLE setup and notification issues share the setup-failed status and
      // CONNECTION_TIMEOUT gets its own. Everything else, including BLE_GATT_FAILURE,
      // PLATFORM_ERROR and UNKNOWN, falls through to the default.
      switch (issue) {
         case BLE_SERVICE_DISCOVERY_START_FAILED:
         case BLE_SERVICE_DISCOVERY_FAILED:
         case BLE_NOTIFY_SERVICE_MISSING:
         case BLE_NOTIFY_CHARACTERISTIC_MISSING:
         case BLE_NOTIFICATION_ENABLE_FAILED:
         case BLE_NOTIFY_DESCRIPTOR_MISSING:
         case BLE_NOTIFY_DESCRIPTOR_WRITE_FAILED:
            return new TransportFailureStatusLabel("nsdk.transport_failure_status.connection_setup_failed", "Connection setup failed");
         case CONNECTION_TIMEOUT:
            return new TransportFailureStatusLabel("nsdk.transport_failure_status.connection_timed_out", "Connection timed out");
         // Unlike localizedLabel, this default never throws, so an issue without a case still gets
         // the generic "Connection failed" status.
         default:
            return new TransportFailureStatusLabel("nsdk.transport_failure_status.connection_failed", "Connection failed");
      }
   }
}
