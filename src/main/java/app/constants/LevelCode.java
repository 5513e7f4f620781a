/*
 * Three ordinal levels, 0 to 2, for density or speed settings.
 */
package app.constants;

/**
 * 浓度, 速度等级
 */
public interface LevelCode {
    int LEVEL_LOW = 0;
    int LEVEL_MEDIUM = 1;
    int LEVEL_HIGH = 2;
}
