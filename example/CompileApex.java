/*
 * Drives an Apex compile from the command line: main sorts the arguments into options and two file
 * batches, compile reads each batch into SourceFile values and runs one ApexCompiler over them,
 * then prints every unit's errors and writes class bytes only for the units made from the given
 * files. One Host serves both batches. It supplies the SObject types from --sobject and, through
 * getAdditionalSources, two System base classes plus the .cls files of the --classes folder.
 * NoAccess answers every permission check with false. The batches use separate compiler runs,
 * named first, then anonymous.
 */
import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.compiler.AccessEvaluator;
import apex.jorje.semantic.compiler.ApexCompiler;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.CompilationInput;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.SymbolProvider;
import apex.jorje.semantic.compiler.parser.ApexParser;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.member.variable.FieldTableImpl;
import apex.jorje.semantic.symbol.member.variable.SObjectFieldInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.SObjectMetadata;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.exception.CompilationException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Plays the host program that calls the compiler library. It compiles .cls and .trigger files
 * with the named parser and .apex files (anonymous blocks) with the anonymous parser, prints each
 * error as file:line:column: message, writes the class bytes of each output under the output
 * folder and prints the type's name (and, for a trigger, its SObject and usages).
 *
 * Usage: CompileApex [--out DIR] [--classes DIR] [--sobject Name:Field,Field]... FILE...
 */
public class CompileApex {
    public static void main(String[] args) throws IOException {
        // Relative to the working directory unless --out replaces it; the folders are made only
        // when a class is actually written.
        Path out = Paths.get("out");
        Host host = new Host();
        List<Path> named = new ArrayList<>();
        List<Path> anonymous = new ArrayList<>();
        // Each option consumes the argument after it by advancing i, so a value such as an output
        // path is never taken for a source file.
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--out": out = Paths.get(args[++i]); break;
                case "--classes": host.classes = Paths.get(args[++i]); break;
                case "--sobject": host.addSObject(args[++i]); break;
                // Anything that is not one of the three options counts as a source file: a name
                // ending in .apex goes to the anonymous batch, and every other name, whatever its
                // suffix, goes to the named batch.
                default:
                    Path file = Paths.get(args[i]);
                    (file.toString().endsWith(".apex") ? anonymous : named).add(file);
            }
        }
        boolean ok = compile(named, ApexParser.Type.NAMED, host, out);
        // The non-short-circuit &= still compiles the anonymous batch when the named one failed,
        // and the exit status is 1 if either batch reported any error.
        ok &= compile(anonymous, ApexParser.Type.ANONYMOUS, host, out);
        System.exit(ok ? 0 : 1);
    }

    private static boolean compile(List<Path> files, ApexParser.Type type, Host host, Path out)
            throws IOException {
        // An empty batch reports success without building a compiler, so the host's extra sources
        // are not compiled for it either.
        if (files.isEmpty()) {
            return true;
        }
        List<SourceFile> sources = new ArrayList<>();
        for (Path file : files) {
            sources.add(read(file));
        }
        List<CodeUnit> units = compile(sources, type, host);
        boolean ok = true;
        for (CodeUnit unit : units) {
            for (CompilationException error : unit.getErrors()) {
                System.out.println(unit.getSourceFile() + ":" + error.getMessage()
                        .replaceFirst("^line (\\d+), column (\\d+): ", "$1:$2: "));
                ok = false;
            }
        }
        // The given files come first; the host's additional sources follow them.
        for (CodeUnit unit : units.subList(0, sources.size())) {
            // A unit with errors writes nothing, but the other units of the same batch are still
            // written.
            if (unit.getErrors().isEmpty() && unit.getOutput() != null) {
                write(unit.getOutput(), out);
            }
        }
        return ok;
    }

    /**
     * Builds a fresh compiler per call over the given sources, with the shared host as symbol
     * provider and a NoAccess evaluator; the caller splits the returned units by position.
     */
    static List<CodeUnit> compile(List<SourceFile> sources, ApexParser.Type type, Host host) {
        return ApexCompiler.builder()
                .setInput(new CompilationInput(sources, host, new NoAccess()))
                .setParserType(type)
                .build()
                .compile();
    }

    private static void write(CompilationOutput output, Path out) throws IOException {
        // Makes one .class file per type, named by its byte code name under the output folder.
        // createDirectories makes the parent first, so a name that resolves into subfolders still
        // writes, and Files.write replaces an existing file.
        Path file = out.resolve(output.getType().getByteCodeName() + ".class");
        Files.createDirectories(file.getParent());
        Files.write(file, output.getBytes());
        System.out.println(output.getType().getApexName());
        if (output.getTriggerInfo() != null) {
            // Each usage's name() is lower-cased and its underscores become spaces, so a constant
            // named BEFORE_UPDATE would print as before update; the usages are joined by commas.
            System.out.println("  on " + output.getTriggerInfo().getEntityTypeInfo().getApexName()
                    + ": " + output.getTriggerInfo().getUsages().stream()
                    .map(usage -> usage.name().toLowerCase().replace('_', ' '))
                    .collect(Collectors.joining(", ")));
        }
        // Inner types are written by recursion, each to its own file and printed on its own line
        // after the outer type.
        for (CompilationOutput inner : output.getInnerOutputs()) {
            write(inner, out);
        }
    }

    static SourceFile read(Path file) throws IOException {
        // The name is the path string exactly as given, which getAdditionalSources compares with
        // folder entries to skip files already compiled. The bytes are decoded as UTF-8, with
        // malformed input replaced rather than rejected.
        return SourceFile.builder()
                .setName(file.toString())
                .setSource(new String(Files.readAllBytes(file), "UTF-8"))
                .build();
    }

    /** The host's part: the SObjects named on the command line, and a folder of classes. */
    static class Host implements SymbolProvider {
        /**
         * Keyed by the lower-cased byte code name, so a second --sobject whose name differs only
         * in letter case replaces the first.
         */
        private final Map<String, SObjectTypeInfo> sObjects = new HashMap<>();
        /**
         * Null unless --classes was given; when set, getAdditionalSources adds the folder's .cls
         * files.
         */
        Path classes;

        /** "Account:Name,Industry" declares the SObject Account with two String fields. */
        void addSObject(String spec) {
            // The limit of 2 splits only at the first colon; with no colon the whole spec is the
            // name and the SObject gets no fields.
            String[] parts = spec.split(":", 2);
            FieldTableImpl fields = new FieldTableImpl();
            // The type is built before its fields because each field names it as its defining
            // type; the fields are then added into the same table object the type was given.
            SObjectTypeInfo type = SObjectTypeInfo.builder()
                    .setName(parts[0])
                    .setNamespace(Namespace.EMPTY)
                    .setFieldTable(fields)
                    .setMetadata(SObjectMetadata.builder().build())
                    .build();
            if (parts.length > 1) {
                for (String field : parts[1].split(",")) {
                    // Every field is a String with global modifiers; a fresh error collector is
                    // passed each time and is not read here.
                    fields.add(ErrorCollector.create(), SObjectFieldInfo.builder()
                            .setName(field)
                            .setType(ApexTypeInfo.STRING)
                            .setDefiningType(type)
                            .setCategory(SObjectFieldInfo.Category.REGULAR)
                            .setModifiers(ModifiersConstants.GLOBAL)
                            .build());
                }
            }
            sObjects.put(type.getByteCodeName().toLowerCase(), type);
        }

        @Override
        public List<SourceFile> getAdditionalSources(List<CodeUnit> units) {
            // Every class without an extends clause extends System.ApexBaseClass, and every
            // exception System.ApexBaseException: the host supplies both.
            List<SourceFile> sources = new ArrayList<>(List.of(
                    system("global virtual class ApexBaseClass { }"),
                    system("global virtual class ApexBaseException extends Exception { }")));
            // Without a folder, only the two System base classes are added.
            if (classes == null) {
                return sources;
            }
            List<String> compiled = units.stream()
                    .map(unit -> unit.getSourceFile().toString())
                    .collect(Collectors.toList());
            // Files.list holds the directory open, so try-with-resources closes it; the listing
            // does not descend into subfolders and gives no fixed order.
            try (java.util.stream.Stream<Path> files = Files.list(classes)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    // Files already among the units, matched by exact path string, are skipped so
                    // they are not compiled twice.
                    if (file.toString().endsWith(".cls") && !compiled.contains(file.toString())) {
                        sources.add(read(file));
                    }
                }
            } catch (IOException e) {
                // The overridden method declares no checked exception, so a listing or read
                // failure leaves as UncheckedIOException and ends the compile.
                throw new java.io.UncheckedIOException(e);
            }
            return sources;
        }

        private static SourceFile system(String source) {
            return SourceFile.builder().setNamespace(Namespace.SYSTEM).setSource(source).build();
        }

        @Override
        public TypeInfo find(SymbolResolver symbols, String name) {
            // Looks the name up as passed, while fetch lower-cases it first; because the keys are
            // lower-cased, only an already lower-cased name matches here, and anything else gives
            // null.
            return sObjects.get(name);
        }

        @Override
        public TypeInfo fetch(SymbolResolver symbols, String name) {
            return sObjects.get(name.toLowerCase());
        }

        @Override
        public TypeInfo getVfComponentType(SymbolResolver symbols, Namespace namespace, String type) {
            // Returns null here and in the two methods below: the host declares no component or
            // interview types.
            return null;
        }

        @Override
        public TypeInfo getAuraComponentType(SymbolResolver symbols, Namespace namespace, String type) {
            return null;
        }

        @Override
        public TypeInfo getFlowInterviewType(SymbolResolver symbols, Namespace namespace, String type) {
            return null;
        }
    }

    /** Grants nothing. */
    static class NoAccess implements AccessEvaluator {
        public boolean hasPermission(String permission) { return false; }
        public boolean hasPrivateApi() { return false; }
        public boolean hasLocalizedTranslation() { return false; }
        public boolean hasInternalSfdc() { return false; }
        public boolean isTrustedApplication() { return false; }
        public boolean isAccessibleSystemNamespace(Namespace namespace) { return false; }
        public boolean isRunningTests() { return false; }
        public boolean isReallyRunningTests() { return false; }
        public boolean isSfdc() { return false; }
    }
}
