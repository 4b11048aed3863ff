/*
 * Maps an HTTP status code to a user-facing Chinese error message, using the request exception as
 * well when the status is 0. Listed codes get fixed texts, most ending with the code in brackets.
 */
package http;

import java.net.ConnectException;

import org.apache.http.client.HttpResponseException;

/**
 * 请求响应码
 * 
 */
public class HttpCode {
	/**
	 * 错误代码处理
	 * @param statusCode 返回码
	 * @param e 请求异常对象
	 * @return
	 */
	public static String errerCodeMessage(int statusCode,Throwable e){
		// Default busy message. It is used as is for status 0 with no matching exception, and with
		// the code appended for unlisted statuses.
		String errorResponse = "人好多啊！努力加载中……";
		switch (statusCode) {
		// For status 0, the exception type picks the text: HttpResponseException gives a server
		// error, ConnectException a connection timeout, and a null or other exception keeps the
		// default.
		case 0:
			if (e != null) {
				if (e instanceof HttpResponseException) {
					errorResponse = "服务器异常";
				} else if (e instanceof ConnectException) {
					errorResponse = "网络连接超时";
                }
			}
			break;
		case 400:
			errorResponse = "错误请求[400]";
			break;
		case 401:
			errorResponse = "未授权[401]";
			break;
		case 403:
			errorResponse = "服务器拒绝请求。[403]";
			break;
		case 404:
			errorResponse = "服务器找不到请求。[404]";
			break;
		case 405:
			errorResponse = "服务器禁用指定的方法。[405]";
			break;
		case 406:
			errorResponse = "服务器不接受。[406]";
			break;
		case 407:
			errorResponse = "未授权。[407]";
			break;
		case 408:
			errorResponse = "请求超时。[408]";
			break;
		case 409:
			errorResponse = "服务器在完成请求时发生冲突。[409]";
			break;
		case 410:
			errorResponse = "资源已删除。[410]";
			break;
		case 411:
			errorResponse = "请求需要有效长度。[411]";
			break;
		case 412:
			errorResponse = "请求缺少条件。[412]";
			break;
		case 413:
			errorResponse = "请求实体过大。[413]";
			break;
		case 414:
			errorResponse = "请求的 URI 过长。[414]";
			break;
		case 415:
			errorResponse = "不支持的媒体类型。[415]";
			break;
		case 416:
			errorResponse = "请求范围不符合要求。[416]";
			break;
		case 417:
			errorResponse = "请求不符合要求。[417]";
			break;
		// 500 has no case of its own and falls to default.
		case 501:
			errorResponse = "服务器尚未实施。[501]";
			break;
		case 502:
			errorResponse = "错误网关。[502]";
			break;
		case 503:
			errorResponse = "服务不可用。[503]";
			break;
		case 504:
			errorResponse = "网关超时。[504]";
			break;
		case 505:
			errorResponse = "服务器不支持请求中所用的 HTTP 协议版本。[505]";
			break;
		case 510:
			errorResponse = "服务器内部错误。[510]";
			break;
		default:
			// Any unlisted code, e.g. 500, yields the default text followed by "[500]".
			errorResponse+="["+statusCode+"]";
		}
		return errorResponse;
	}
}
