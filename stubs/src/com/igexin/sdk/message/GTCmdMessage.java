// Stand-in for the GeTui push SDK (com.igexin.sdk), which no registry serves: the project uses this type only as a
// callback parameter it does not read.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
