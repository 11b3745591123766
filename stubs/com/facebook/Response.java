// Stand-in for the Facebook SDK 3.x (com.facebook.Response): the answer to a Request; the app reads
// nothing of it but the user its callback is handed.
package com.facebook;

public class Response {
}
