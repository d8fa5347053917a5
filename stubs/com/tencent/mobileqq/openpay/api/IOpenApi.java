// Stand-in for the QQ wallet SDK (com.tencent.mobileqq.openpay.api): the link to the QQ app.
package com.tencent.mobileqq.openpay.api;

public interface IOpenApi {
    boolean isMobileQQInstalled();

    boolean isMobileQQSupportApi(String apiName);
}
