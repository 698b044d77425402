/*
 * Builds and caches GL shader programs on demand, one for each ProgramType. On a miss in the map,
 * getProgram calls createProgram, which pairs a vertex source and a fragment source from GLShaders
 * for that type. For the three _EXT types, createProgram first rewrites the fragment source for
 * external OES textures. When the build succeeds, registerProgram binds the two fixed attribute
 * locations and stores the program. The map is the only shared state; release destroys each cached
 * program and empties it, so the next getProgram call builds again.
 */
package com.zalsaza.toolbox.gles.shaders;

import java.util.HashMap;
import java.util.Map;

import ads.impl.base.ShaderProgram;

public class GLProgramManager {
    private static final String TAG = "GLProgramManager";

    public enum ProgramType {
        ORIGIN_TEXTURE_PROGRAM,
        ORIGIN_TEXTURE_EXT_PROGRAM,
        YUV_PROGRAM,
        NV12_PROGRAM,
        MVP_TEXTURE_PROGRAM,
        MVP_TEXTURE_EXT_PROGRAM,
        FADE_BLEND_PROGRAM,
        CLIP_TEXTURE_FRAGMENT_PROGRAM,
        CLIP_TEXTURE_FRAGMENT_EXT_PROGRAM
    }

    /**
     * Holds at most one program per type; entries are added only through registerProgram and
     * removed only by release.
     */
    private HashMap<ProgramType,ShaderProgram> programs = new HashMap<>();

    /**
     * A failed build is returned to the caller but not stored, so each later call for that type
     * runs createProgram again and yields a new ShaderProgram.
     */
    public ShaderProgram getProgram(ProgramType type){
        ShaderProgram program = programs.get(type);
        if( program == null ){
            program = createProgram(type);
        }
        return program;
    }

    /**
     * Destroys only the programs held in the map; a program returned after a failed build is not
     * tracked here.
     */
    public void release(){
        for(Map.Entry<ProgramType,ShaderProgram> entry : programs.entrySet()){
            ShaderProgram program = entry.getValue();
            program.destroy();
        }
        programs.clear();
    }

    // Only programs that were built successfully are cached.
    private ShaderProgram createProgram(ProgramType type){
        // The object is constructed before the switch, so every path returns a non-null program
        // whether or not create succeeded. Every ProgramType has a case, and a constant added
        // without one would reach default and come back without create ever being called.
        ShaderProgram program = new ShaderProgram();
        switch (type) {
            case ORIGIN_TEXTURE_PROGRAM:
                if (program.create(GLShaders.ORIGIN_TEXTURE_VERTEX_SHADER, GLShaders.ORIGIN_TEXTURE_FRAGMENT_SHADER)) {
                    registerProgram(program, type);
                }
                break;
            case ORIGIN_TEXTURE_EXT_PROGRAM:
                if (program.create(GLShaders.ORIGIN_TEXTURE_VERTEX_SHADER,
                        GLShaders.toExternalOesShader(GLShaders.ORIGIN_TEXTURE_FRAGMENT_SHADER))) {
                    registerProgram(program, type);
                }
                break;
            case MVP_TEXTURE_PROGRAM:
                if (program.create(GLShaders.MVP_TEXTURE_VERTEX_SHADER, GLShaders.MVP_TEXTURE_FRAGMENT_SHADER)) {
                    registerProgram(program, type);
                }
                break;
            case MVP_TEXTURE_EXT_PROGRAM:
                if( program.create(GLShaders.MVP_TEXTURE_VERTEX_SHADER,
                        GLShaders.toExternalOesShader(GLShaders.MVP_TEXTURE_FRAGMENT_SHADER)) ){
                    registerProgram(program,type);
                }
                break;
            case YUV_PROGRAM:
                if (program.create(GLShaders.YUV_VERTEX_SHADER, GLShaders.YUV_FRAGMENT_SHADER)) {
                    registerProgram(program, type);
                }
                break;
            case NV12_PROGRAM:
                if (program.create(GLShaders.NV12_VERTEX_SHADER, GLShaders.NV12_FRAGMENT_SHADER)) {
                    registerProgram(program, type);
                }
                break;
            case FADE_BLEND_PROGRAM:
                if (program.create(GLShaders.FADE_BLEND_VERTEX_SHADER, GLShaders.FADE_BLEND_FRAGMENT_SHADER)) {
                    registerProgram(program, type);
                }
                break;
            case CLIP_TEXTURE_FRAGMENT_PROGRAM:
                if (program.create(GLShaders.MVP_TEXTURE_VERTEX_SHADER, GLShaders.CLIP_TEXTURE_FRAGMENT_SHADER)) {
                    registerProgram(program,type);
                }
                break;
            case CLIP_TEXTURE_FRAGMENT_EXT_PROGRAM:
                if (program.create(GLShaders.MVP_TEXTURE_VERTEX_SHADER,
                        GLShaders.toExternalOesShader(GLShaders.CLIP_TEXTURE_FRAGMENT_SHADER))) {
                    registerProgram(program,type);
                }
                break;
            default:
                break;
        }
        return program;
    }

    /**
     * Locations come from GLShaders.AttributeType, with position at 0 and texture coordinate at 1,
     * so callers can feed vertex arrays to the same indices in every cached program.
     */
    private void registerProgram(ShaderProgram program,ProgramType type){
        program.bindAttribLocation(GLShaders.ATTRIBUTE_POSITION, GLShaders.AttributeType.ATTRIBUTE_POSITION.getValue());
        program.bindAttribLocation(GLShaders.ATTRIBUTE_TEXTURE_COORDINATE, GLShaders.AttributeType.ATTRIBUTE_TEXTURECOORDINATE.getValue());
        programs.put(type,program);
    }
}
