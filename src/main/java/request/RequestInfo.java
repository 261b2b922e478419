package request;

/**
 * Names the transfer request a failure belongs to; its toString goes into the message.
 */
public interface RequestInfo {
}
