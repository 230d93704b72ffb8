/** Stand-in for the Plasmo Voice client's distance visualizer: only named as a return type by TelvaNor. */
package su.plo.voice.api.client.render;

public interface DistanceVisualizer {
}
