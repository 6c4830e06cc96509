/**
 * Test helper: MIDletEntry as Device.restart loads it from a jar that lacks a resource.
 */
public class Iconless extends MIDletEntry
{
}
