// Stand-in for the Heytap (OPPO) push SDK's DataMessage (not on Maven Central): a pass-through message.
package com.heytap.msp.push.mode;

public class DataMessage {
}
