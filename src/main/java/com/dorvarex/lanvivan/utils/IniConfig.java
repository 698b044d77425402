package com.dorvarex.lanvivan.utils;

import android.support.annotation.Nullable;

import com.dorvarex.lanvivan.basesdk.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;


/**
 * Simple INI reader/writer; properties are saved as encoded +CVars lines.
 */
public class IniConfig {

    private File file;
    private IniSection currentSection;
    private ArrayList<IniSection> sections;

    private static final String LOG_TAG = "INIConfig";


    /**
     * Parses the whole file right away and keeps the file for save(). If the file is missing,
     * FileReader throws FileNotFoundException.
     */
    public IniConfig(File file) throws IOException {
        this.file = file;
        load(null);
    }


    /**
     * This instance has no file, so only print() can be used; save() needs the file constructor.
     */
    public IniConfig(BufferedReader bufferedReader) throws IOException {
        load(bufferedReader);
    }


    private void logMessage(String msg) {
        Logger.log(LOG_TAG, msg);
    }


    /**
     * Each call replaces all sections. Lines before the first "[...]" header are dropped, since no
     * section exists yet. Lines that are neither headers nor contain '=' (blank or other) are
     * ignored.
     */
    private void load(@Nullable BufferedReader bufferedReader) throws IOException {
        sections = new ArrayList<IniSection>();
        String line = "";
        String key = "";
        String value = "";


        if (bufferedReader == null) {
            bufferedReader = new BufferedReader(new FileReader(file));
        }


        while ((line = bufferedReader.readLine()) != null) {
            if (line.startsWith("[") && line.endsWith("]")) {
                currentSection = new IniSection();
                String groupName = line.substring(1, line.length() - 1);
                currentSection.setName(groupName);
                sections.add(currentSection);
            } else if (line.contains("=")) {
                // The key is the text before the first '='; the value is everything after it, so
                // later '=' stay in the value. Example: "k=a=b" gives key "k" and value "a=b".
                String splitLine[] = line.split("=");
                key = splitLine[0];
                value = line.substring(key.length() + 1, line.length());
                if (currentSection != null) {
                    // IniProperty decodes the value and may replace the key with one found inside
                    // it.
                    currentSection.addProperty(key, value);
                }
            }
        }
        bufferedReader.close();
    }


    public void save() throws IOException {
        writeConfig(true);
    }

    public void print() throws IOException {
        writeConfig(false);
    }

    /**
     * Save the contents to File, if toFile is true or print the content
     */
    private void writeConfig(boolean toFile) throws IOException {
        FileWriter fileWriter = null;
        if (toFile) {
            fileWriter = new FileWriter(file);
        }


        Logger.log(LOG_TAG, "The size of propertyGroupArray is : " + sections.size());


        for (int i = 0; i < sections.size(); i++) {
            String propertyGroup = "";
            if (toFile) {
                propertyGroup = "[" + sections.get(i).getName() + "]\n";
                fileWriter.write(propertyGroup);
            } else {
                logMessage("[" + sections.get(i).getName() + "]");
            }
            ArrayList<IniProperty> propertyArray = sections.get(i).getProperties();


            Logger.log(LOG_TAG, "The size of propertyArray is : " + propertyArray.size());


            for (int j = 0; j < propertyArray.size(); j++) {
                IniProperty iniProperty = propertyArray.get(j);
                String property;
                if (toFile) {
                    property = iniProperty.getKey() + "=" + iniProperty.getValue();
                    Logger.log(LOG_TAG, "The size of propertyChild is : " + property.length() + "=>" + property);
                    // Properties longer than 120 plain characters are not written at all, only
                    // logged. This matches the 120 limit in putValue.
                    if (property.length() > 120) {
                        Logger.warn(LOG_TAG, "maxLength!!!");
                    } else {
                        StringBuilder sbProp = new StringBuilder();
                        // Key, '=' and value are encoded together one character at a time.
                        for (int cl = 0; cl < property.length(); cl++) {
                            String source = property.substring(cl, cl + 1);
                            String result = CodeTable.encodeCode(source);
                            sbProp.append(result);
                        }
                        // Round trip: "a=1" is written as "+CVars=184448". On load this splits
                        // into key "+CVars" and value "184448". IniProperty then decodes the value
                        // to "a=1" and takes key "a" and value "1".
                        property = "+CVars=" + sbProp.toString() + "\n";
                        fileWriter.write(property);
                    }
                } else {
                    property = iniProperty.getKey() + "=" + iniProperty.getValue();
                    logMessage(property);
                }
            }
            if (toFile) {
                // Blank separator lines are ignored by load.
                fileWriter.write("\n\n");
            }
        }


        if (toFile) {
            fileWriter.close();
        }
    }

    /**
     * Adds the key if it does not exist
     * Updates the value if the key already exist
     */
    public void putValue(String sectionName, String key, String value) {
        // Values over 120 characters are rejected with only a log. Section names match ignoring
        // case; keys match exactly. Every section with a matching name is updated. If none
        // matches, nothing is added, because addKey needs an existing section.
        if (value.length() > 120) {
            Logger.warn(LOG_TAG, "key:" + key + ",value:" + value + " maxLength");
            return;
        }
        for (int sreg = 0; sreg < sections.size(); sreg++) {
            if (sections.get(sreg).getName().equalsIgnoreCase(sectionName)) {
                ArrayList<IniProperty> propertyList = sections.get(sreg).getProperties();
                boolean keyExists = false;


                for (int preg = 0; preg < propertyList.size(); preg++) {
                    if (propertyList.get(preg).getKey().equals(key)) {
                        keyExists = true;
                        // setValue decodes the value unless it is numeric or starts with "r.". Any
                        // other value passed here is read as two-character codes.
                        propertyList.get(preg).setValue(value);
                        Logger.info(LOG_TAG, "setValueTo=>key:" + key + ",value:" + value);
                    }
                }


                if (!keyExists) {
                    addKey(sectionName, key, value);
                }
            }
        }
    }


    /**
     * Replaces the key of each matching property with the given value. The stored value is not
     * changed.
     */
    public void updateValue(String sectionName, String key, String value) {
        for (int sreg = 0; sreg < sections.size(); sreg++) {
            if (sections.get(sreg).getName().equalsIgnoreCase(sectionName)) {
                ArrayList<IniProperty> propertyList = sections.get(sreg).getProperties();
                for (int preg = 0; preg < propertyList.size(); preg++) {
                    if (propertyList.get(preg).getKey().equals(key)) {
                        propertyList.get(preg).setKey(value);
                        logMessage("VALUE SET");
                    }
                }
            }
        }
    }


    public void renameSection(String sectionName, String newName) {
        for (int sreg = 0; sreg < sections.size(); sreg++) {
            if (sections.get(sreg).getName().equalsIgnoreCase(sectionName)) {
                sections.get(sreg).setName(newName);
                logMessage("VALUE SET");
            }
        }
    }


    /**
     * Removes properties whose key matches exactly, in every section whose name matches ignoring
     * case.
     */
    public void removeKey(String sectionName, String key) {
        for (int sreg = 0; sreg < sections.size(); sreg++) {
            if (sections.get(sreg).getName().equalsIgnoreCase(sectionName)) {
                ArrayList<IniProperty> propertyList = sections.get(sreg).getProperties();
                for (int preg = 0; preg < propertyList.size(); preg++) {
                    if (propertyList.get(preg).getKey().equals(key)) {
                        propertyList.remove(preg);
                        logMessage("REMOVED");
                    }
                }
            }
        }
    }


    public void removeSection(String sectionName) {
        for (int sreg = 0; sreg < sections.size(); sreg++) {
            if (sections.get(sreg).getName().equalsIgnoreCase(sectionName)) {
                sections.remove(sreg);
                logMessage("REMOVED SECTION");
            }
        }
    }


    /**
     * Always appends, even when the name exists. The new section also becomes currentSection, and
     * later lookups visit every section with that name.
     */
    public void addSection(String sectionName) {
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).getName().equalsIgnoreCase(sectionName)) {
                logMessage("SECTION ALREADY EXISTS! CREATING NEW ONE ANYWAY");
            }
        }
        currentSection = new IniSection();
        currentSection.setName(sectionName);
        sections.add(currentSection);
        logMessage("CREATED SECTION");
    }


    /**
     * Adds the property to every section whose name matches ignoring case; does nothing if none
     * matches.
     */
    public void addKey(String sectionName, String key, String value) {
        for (int sreg = 0; sreg < sections.size(); sreg++) {
            if (sections.get(sreg).getName().equalsIgnoreCase(sectionName)) {
                sections.get(sreg).addProperty(key, value);
                Logger.info(LOG_TAG, "created key=>key:" + key + ",value:" + value);
            }
        }
    }


    /**
     * Returns the first matching key in section order, or null if no section or key matches.
     */
    public String getValue(String sectionName, String key) {
        for (int sreg = 0; sreg < sections.size(); sreg++) {
            if (sections.get(sreg).getName().equalsIgnoreCase(sectionName)) {
                ArrayList<IniProperty> propertyList = sections.get(sreg).getProperties();
                for (int preg = 0; preg < propertyList.size(); preg++) {
                    if (propertyList.get(preg).getKey().equals(key)) {
                        return propertyList.get(preg).getValue();
                    }
                }
            }
        }
        return null;
    }
}
