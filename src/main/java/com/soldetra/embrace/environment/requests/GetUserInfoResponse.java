package com.soldetra.embrace.environment.requests;

/**
 * Has no fields; only the status of the response matters.
 */
public class GetUserInfoResponse {
}
