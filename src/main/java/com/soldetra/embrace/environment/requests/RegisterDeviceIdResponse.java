/*
 * Type with no fields, so Gson maps any response body to nothing.
 */
package com.soldetra.embrace.environment.requests;

public class RegisterDeviceIdResponse {
}
