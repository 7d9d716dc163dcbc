// Stand-in for the Heytap (OPPO) push SDK's CompatibleDataMessageCallbackService (not on Maven
// Central): the older-protocol twin of DataMessageCallbackService.
package com.heytap.msp.push.service;

public class CompatibleDataMessageCallbackService extends DataMessageCallbackService {
}
