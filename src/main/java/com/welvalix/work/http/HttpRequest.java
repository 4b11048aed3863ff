package com.welvalix.work.http;

import com.cylalix.interfaces.entity.InterfaceRequest;

/**
 * A request as sent: {"head": HttpHeader, "body": parameters}.
 */
public class HttpRequest extends InterfaceRequest {
}
