/*
 * Holds shared default values: a blue particle theme and a null string.
 */
package unnamed;

//默认值
public final class Defaults {
  //默认颜色 蓝色
  public static final ParticleThemes.ParticleTheme defaultColor = ParticleThemes.ParticleTheme.BLUE;
  public static final String emptyValue = null;
}
