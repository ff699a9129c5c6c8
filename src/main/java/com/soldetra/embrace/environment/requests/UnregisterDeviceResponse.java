/*
 * Body type of EmbraceApi.unregisterNotification; having no fields, it ignores every key in the
 * response.
 */
package com.soldetra.embrace.environment.requests;

public class UnregisterDeviceResponse {
}
